/*
 * Lists the streets of the place passed in the arguments, sorted by name with localized collation.
 * The base list fragment runs createQuery and reports taps through onItemClick. A tap opens the
 * building screen for that street, after giving the street its place if it has none.
 */
package hr.pelsarix.activity;

import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.adapter.StreetAdapter;
import hr.pelsarix.fragment.BaseListFragment;
import hr.pelsarix.model.Place;
import hr.pelsarix.model.Street;

public final class StreetListFragment extends BaseListFragment<StreetAdapter> {
	public static StreetListFragment newInstance(final Place place) {
		final StreetListFragment i = new StreetListFragment();
		final Bundle args = new Bundle();

		// createQuery and onItemClick both read the place back from EXTRA_PLACE.
		args.putParcelable("EXTRA_PLACE", place);
		i.setArguments(args);
		return i;
	}

	public StreetListFragment() {
		retainLoader = false;
	}

	@Override
	public final From createQuery() {
		final Place place = getArguments().getParcelable("EXTRA_PLACE");

		// Mjesto holds the place's id.
		return new Select()
				.all()
				.from(Street.class)
				.where("Mjesto = ?", place.getId())
				.orderBy("Naziv COLLATE LOCALIZED ASC");
	}

	@Override
	public final void onItemClick(final FilterableAdapter adapter) {
		final Intent intent = new Intent(getActivity(), BuildingActivity.class);

		// Set correct place on current street
		final Street street = ((StreetAdapter) adapter).item;
		// Street rows from the query may have no place set; the place this list was opened for
		// fills it, while a place already set is kept.
		if (street.place == null)
			street.place = getArguments().getParcelable("EXTRA_PLACE");

		intent.putExtra("EXTRA_STREET", street);
		startActivity(intent);
	}
}
