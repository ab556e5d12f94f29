/*
 * Shows the places of one township: the township comes from the launching intent, sets the title
 * and is handed to a new PlaceListFragment.
 */
package hr.pelsarix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.model.Township;

public class PlaceActivity extends BaseActivity {
	private static final String TAG = PlaceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry EXTRA_TOWNSHIP, since its name is read right away.
		Township township = getIntent().getParcelableExtra("EXTRA_TOWNSHIP");

		setTitle(township.name);

		FragmentManager fm = getSupportFragmentManager();

		// The tag check keeps a restored fragment from being added twice.
		if (fm.findFragmentByTag(TAG) == null) {

			PlaceListFragment plf = PlaceListFragment.newInstance(township);

			fm.beginTransaction().add(android.R.id.content, plf, TAG).commit();
		}
	}

}
