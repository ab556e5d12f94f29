/*
 * Lists the places of the township passed in the arguments, sorted by name with localized
 * collation. The base list fragment runs the query from createQuery and calls onItemClick with the
 * tapped row's adapter. A tap opens the street screen for that place.
 */
package hr.pelsarix.activity;

import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.adapter.PlaceAdapter;
import hr.pelsarix.fragment.BaseListFragment;
import hr.pelsarix.model.Place;
import hr.pelsarix.model.Township;

public final class PlaceListFragment extends BaseListFragment<PlaceAdapter> {
	/**
	 * createQuery reads the township back from EXTRA_TOWNSHIP, so the fragment needs these
	 * arguments to build its query.
	 */
	public static PlaceListFragment newInstance(final Township township) {
		final PlaceListFragment i = new PlaceListFragment();
		final Bundle args = new Bundle();

		args.putParcelable("EXTRA_TOWNSHIP", township);
		i.setArguments(args);
		return i;
	}

	public PlaceListFragment() {
		retainLoader = false;
	}

	@Override
	public final From createQuery() {
		final Township township = getArguments().getParcelable("EXTRA_TOWNSHIP");
		// Opcina holds the township's id.
		return new Select()
				.all()
				.from(Place.class)
				.where("Opcina = ?", township.getId())
				.orderBy("Naziv COLLATE LOCALIZED ASC");
	}

	@Override
	public final void onItemClick(final FilterableAdapter adapter) {
		final Intent intent = new Intent(getActivity(), StreetActivity.class);
		// Passes the tapped row's place on under EXTRA_PLACE.
		intent.putExtra("EXTRA_PLACE", ((PlaceAdapter) adapter).item);
		startActivity(intent);
	}
}
