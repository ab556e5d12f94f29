/*
 * Shows the streets of one place: the place comes from the launching intent, sets the title and is
 * handed to a new StreetListFragment.
 */
package hr.pelsarix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.model.Place;

public class StreetActivity extends BaseActivity {
	private static final String TAG = StreetActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry EXTRA_PLACE, since its name is read right away.
		Place place = getIntent().getParcelableExtra("EXTRA_PLACE");

		setTitle(place.name);

		FragmentManager fm = getSupportFragmentManager();

		// The tag check keeps a restored fragment from being added twice.
		if (fm.findFragmentByTag(TAG) == null) {

			StreetListFragment slf = StreetListFragment.newInstance(place);

			fm.beginTransaction().add(android.R.id.content, slf, TAG).commit();
		}
	}

}
