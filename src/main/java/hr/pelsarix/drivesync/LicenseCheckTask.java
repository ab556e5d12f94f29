/*
 * Verifies a company's licence by finding its folder among folders shared with the signed-in
 * account, then resolves the RealTime, Export and Import subfolders and saves their ids with the
 * company id and account name in shared preferences. Preferences are cleared before any Drive
 * call, so a failed check leaves none of the earlier settings. Results reach the caller two ways:
 * resultIntent is set when Drive needs user consent, and the title is set for licence or network
 * errors.
 */
package hr.pelsarix.drivesync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import hr.pelsarix.LicenseException;
import hr.pelsarix.activity.InitializationActivity;
import hr.pelsarix.utils.ProgressTask;

import java.io.IOException;

public final class LicenseCheckTask extends ProgressTask {

	private String companyId;
	private String accountName;
	/**
	 * Non-null only after a UserRecoverableAuthIOException; it carries the intent from that
	 * exception for asking the user to grant Drive access.
	 */
	public Intent resultIntent = null;

	public LicenseCheckTask(Context context, String companyId, String accountName) {
	    super(context);
	    this.companyId = companyId;
	    this.accountName = accountName;
    }

	@Override
    public final void run() {
		// Reset first so an intent from an earlier run is not taken as a new consent request.
		this.resultIntent = null;
		File folder, importFolder, exportFolder, subFolderRaw;
		try {
			InitializationActivity.clearPreferences(context);
	        this.sendProgressMessage("Provjeravam licencu firme/obrta ...");
	
			// licencna folder
	        FileList result = DriveHelper.driveService.files().list()
	                .setQ("sharedWithMe and mimeType = 'application/vnd.google-apps.folder' and title = '"
	                                + DriveHelper.escapeQuery(this.companyId)
	                                + "' and trashed=false")
	                .execute();
			// Only a shared folder owned by one specific owner name counts; the first such match
			// is used, and other folders with the same title are skipped.
			folder = null;
	        if (result != null) {
	            for (File f : result.getItems()) {
	                Log.i("DriveUtils", "Folder exists [title]=" + f.getTitle() + " [id]=" + f.getId());
	                if (f.getOwnerNames().contains("Ana Novak")) {
	                	folder = f;
	                	break;
	                }
	            }
	        }
	        if (folder == null) {
	        	throw new LicenseException(String.format("Firma/obrt %s nema valjanu licencu.", companyId));
	        }
	        // RealTime must exist and be editable, Export only needs to exist, and Import must be
	        // editable.
	        subFolderRaw = DriveHelper.findFolder(folder.getId(), "RealTime");
	        if (subFolderRaw == null || !subFolderRaw.getEditable()) {
	        	throw new LicenseException(String.format("Firma/obrt %s nije ispravno podešen/a.", companyId));
	        }
	        // importna folder
	        importFolder = DriveHelper.findFolder(folder.getId(), "Export");
	        // The Drive folder named Export is stored as the user import folder that SyncTableTask
	        // reads from.
	        if (importFolder == null) {
	        	throw new LicenseException("Korisnik nema ovlaštenja ili nije ispravno podešen.");
	        }
	        // exportna folder
	        exportFolder = DriveHelper.findFolder(folder.getId(), "Import");
	        // The Drive folder named Import becomes the user export folder, so it must allow
	        // writes.
	        if (exportFolder == null || !exportFolder.getEditable() ) {
	        	throw new LicenseException("Korisnik nema ovlaštenja ili nije ispravno podešen.");
	        }
	        // spremi postavke
	        this.sendProgressMessage("Spremam postavke ...");
	        // Preferences are written in one commit and only after every folder check passes.
	        Editor preferences = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
	        preferences.putString("EXTRA_USER_IMPORT_FOLDER_ID", importFolder.getId())
	        		   .putString("EXTRA_USER_EXPORT_FOLDER_ID", exportFolder.getId())
	        		   .putString("EXTRA_REALTIME_EXPORT_FOLDER_ID", subFolderRaw.getId())
	        		   .putString("company_id", this.companyId)
	        		   .putString("google_acc_name", this.accountName)
	        		   .commit();
		} catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
			this.resultIntent = e.getIntent();
		} catch (LicenseException e) {
		    this.setTitle(e.getMessage());
		} catch (IOException e) {
			this.setTitle("Došlo je do pogreške prilikom spajanja na internet.");
			e.printStackTrace();
		}
    }
}
