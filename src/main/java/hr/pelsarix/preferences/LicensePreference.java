/*
 * Preference that opens a license dialog, built on the preference's own context, each time it is
 * clicked.
 */
package hr.pelsarix.preferences;

import lib.licenses.dialog.LicenseDialog;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preferenca za prikazivanje licenci
 */
public class LicensePreference extends Preference {
	public LicensePreference(Context context) {
		super(context);
		init();
	}

	public LicensePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LicensePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	@Override
	protected void onClick() {
		super.onClick();
		(new LicenseDialog(getContext())).show();
	}

}
