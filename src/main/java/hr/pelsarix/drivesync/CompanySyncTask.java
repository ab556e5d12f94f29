/*
 * Configures a SyncTableTask that imports Company rows from MojaFirma.txt in the given import
 * folder, reusing the parent's whole sync flow unchanged.
 */
package hr.pelsarix.drivesync;

import android.content.Context;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Company;

public final class CompanySyncTask extends SyncTableTask {

	public CompanySyncTask(Context context, String userImportFolderId) {
		super(
				context, // context
				Company.class, // model class
				Company.COLUMNS, // columns
				"MojaFirma.txt", // file
				context.getString(R.string.sync_fimra), // title
				userImportFolderId // cloud holder
		);
	}
}
