/*
 * Hosts a client list for one street, read from the EXTRA_STREET intent extra, in a
 * ClientListFragment kept under TAG. The action bar's list navigation offers three entries built
 * from the building_svi, building_neparni and building_parni strings. Picking an entry passes a
 * HouseFilter to the fragment.
 */
package hr.pelsarix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;

import hr.pelsarix.kommob.BaseActivity;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Street;

public class BuildingActivity extends BaseActivity implements OnNavigationListener {

	public static final String TAG = BuildingActivity.class.getSimpleName();

	private boolean skipFirstNavigation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The street extra must be present, because street.name is read when the navigation labels
		// are built below.
		Street street = getIntent().getParcelableExtra("EXTRA_STREET");

		FragmentManager fragmentManager = getSupportFragmentManager();

		// After recreation the fragment manager restores the old fragment under TAG, so a new one
		// is added only when none exists; otherwise two lists would stack in the content view.
		if (fragmentManager.findFragmentByTag(TAG) == null) {
			ClientListFragment frag = ClientListFragment.newInstance(street);
			fragmentManager.beginTransaction().add(android.R.id.content, frag, TAG).commit();
		}

		Context ctx = getSupportActionBar().getThemedContext();
		ArrayAdapter<String> list = new ArrayAdapter<String>(ctx, R.layout.sherlock_spinner_item, new String[] {
				getString(R.string.building_svi, street.name), getString(R.string.building_neparni, street.name),
				getString(R.string.building_parni, street.name) });
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// A recreated screen shows the filter that the kept fragment still applies.
		ClientListFragment frag = (ClientListFragment) fragmentManager.findFragmentByTag(TAG);
		// The fragment argument "filter" holds a HouseFilter constant name, and its ordinal is
		// used as the list position, so the constant order must match the three list entries.
		if (frag != null)
			getSupportActionBar().setSelectedNavigationItem(HouseFilter.valueOf(frag.getArguments().getString("filter")).ordinal());
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {

		// The action bar reports its initial selection through this callback, and the first call
		// is dropped so the fragment keeps the filter it already has.
		if (skipFirstNavigation) {
			skipFirstNavigation = false;
			return false;
		}

		ClientListFragment frag = (ClientListFragment) getSupportFragmentManager().findFragmentByTag(TAG);

		if (frag != null) {
			// The position is the index in the three-entry list, from 0 to 2, and
			// HouseFilter.fromCode turns it into the filter.
			frag.setFilter(HouseFilter.fromCode(position));

			return true;
		}

		return false;
	}
}
