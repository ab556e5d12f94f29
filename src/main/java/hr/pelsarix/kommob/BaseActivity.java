/*
 * Base for activities that switch to the demo theme when the stored company_id equals a fixed
 * value. It also shows the action bar Up arrow unless a subclass turns it off, and closes the
 * activity when that arrow is pressed.
 */
package hr.pelsarix.kommob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public abstract class BaseActivity extends SherlockFragmentActivity {
	
	/**
	 * Subclasses return false here to keep the Up arrow hidden.
	 */
	protected boolean isHomeUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if("12345678903".equals(sharedPrefs.getString("company_id",
				null))) {
			setTheme(R.style.KomTheme_DEMO);
		}

		if(isHomeUpEnabled()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}
}
