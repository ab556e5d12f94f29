/*
 * Lists all townships without a filter, sorted by name with localized collation; tapping one opens
 * the place screen for that township. No arguments are read, so the default constructor is enough.
 */
package hr.pelsarix.activity;

import android.content.Intent;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.adapter.TownshipAdapter;
import hr.pelsarix.fragment.BaseListFragment;
import hr.pelsarix.model.Township;

public final class TownshipListFragment extends BaseListFragment<TownshipAdapter> {
	public TownshipListFragment() {
		retainLoader = false;
	}

	@Override
	public final From createQuery() {
		// The list's only query.
		return new Select()
				.all()
				.from(Township.class)
				.orderBy("Naziv COLLATE LOCALIZED ASC");
	}

	@Override
	public final void onItemClick(final FilterableAdapter adapter) {
		final Intent intent = new Intent(getActivity(), PlaceActivity.class);
		// Passes the tapped township on under EXTRA_TOWNSHIP.
		intent.putExtra("EXTRA_TOWNSHIP", ((TownshipAdapter) adapter).item);
		startActivity(intent);
	}
}
