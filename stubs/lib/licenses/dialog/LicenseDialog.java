// Stand-in for the licences dialog library (not served): lists the libraries the app ships and their licences.
package lib.licenses.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LicenseDialog extends AlertDialog {
	public LicenseDialog(Context context) {
		super(context);
		setTitle("Licence");
		setMessage("ActionBarSherlock - Apache License 2.0\n"
				+ "Android Support Library - Apache License 2.0\n"
				+ "Google APIs Client Library for Java - Apache License 2.0\n"
				+ "Google HTTP Client Library for Java - Apache License 2.0\n"
				+ "Google Drive API client library - Apache License 2.0\n"
				+ "Jackson - Apache License 2.0");
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
	}
}
