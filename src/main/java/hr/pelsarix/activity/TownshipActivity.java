/*
 * Places a TownshipListFragment as the whole content, needing no intent data.
 */
package hr.pelsarix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import hr.pelsarix.kommob.BaseActivity;

public class TownshipActivity extends BaseActivity {
	private static final String TAG = TownshipActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// The tag check keeps a restored fragment from being added twice after recreation.
		if (fm.findFragmentByTag(TAG) == null) {

			TownshipListFragment tlf = new TownshipListFragment();

			fm.beginTransaction().add(android.R.id.content, tlf, TAG).commit();
		}
	}

}
