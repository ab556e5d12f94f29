/*
 * Shows the installed app's version name and code as its summary and counts quick successive
 * clicks. After a run of them it asks the hosting PreferenceActivity to reload its preferences.
 * The two fields keep the click state between calls of onClick.
 */
package hr.pelsarix.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

import hr.pelsarix.activity.PreferenceActivity;

/**
 * Preferenca za prikazivanje verzije aplikacije
 */
public class VersionPreference extends Preference {
	/**
	 * Starting at -1 makes the first click always count as slow.
	 */
	private long lastClickTime = -1;
	private int clickCount = 0;
	
	public VersionPreference(Context context) {
		super(context);
	}

	public VersionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VersionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public CharSequence getSummary() {
		String versionName = "?"; 
		int versionCode = 0;
		try {
			// If the package is not found the summary becomes "? (0)".
			versionName = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName;
			versionCode = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return String.format("%s (%d)", versionName, versionCode);
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		// after a series of quick clicks the activity is notified
		if(clickCount == 3) {
			((PreferenceActivity)getContext()).reloadPreferences();
			clickCount = 0;
		} else {
			long currentTime = System.currentTimeMillis();
			if(currentTime - lastClickTime < 1000) {
				clickCount++;
				lastClickTime = currentTime;
			} else {
				clickCount = 0;
				lastClickTime = currentTime;
			}
		}
	}
}
