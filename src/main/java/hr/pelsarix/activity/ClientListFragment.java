/*
 * Shows the clients living on one street, either all of them or only odd or even house numbers.
 * The street and the chosen HouseFilter are kept in the fragment arguments. createQuery reads both
 * to build the query, and setFilter rewrites the filter and restarts the loader. Loaded rows are
 * then sorted in memory by house number, letter, floor and name. Tapping a client opens its
 * details, and a returned payment slip replaces that row's client.
 */
package hr.pelsarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import hr.pelsarix.adapter.ClientAdapter;
import hr.pelsarix.fragment.BaseListFragment;
import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.list.ItemBinding;
import hr.pelsarix.model.Client;
import hr.pelsarix.model.Street;
import hr.pelsarix.model.Virman;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Liste klijenata
 * 
 **/
public final class ClientListFragment extends BaseListFragment<ClientAdapter> {

	public static ClientListFragment newInstance(final Street street) {
		ClientListFragment clientListFragment = new ClientListFragment();

		Bundle args = new Bundle();

		clientListFragment.setArguments(args);

		clientListFragment.getArguments().putParcelable("EXTRA_STREET", street);
		clientListFragment.getArguments().putString("filter", HouseFilter.ALL.name());

		return clientListFragment;
	}

	public ClientListFragment() {
		this.retainLoader = false;

		// notificiraj adapter nakon dohvata nove liste...
		this.notifyOnLoad = true;
	}

	@Override
	public final From createQuery() {
		Street street = getArguments().getParcelable("EXTRA_STREET");
		// The filter is stored by enum name and turned back with valueOf, so the argument must
		// hold a valid HouseFilter name.
		HouseFilter houseFilter = HouseFilter.valueOf(getArguments().getString("filter"));

		From query = new Select().all().from(Client.class).orderBy("Kbr, KbrA, Prezime, Ime COLLATE LOCALIZED ASC");

		switch (houseFilter) {
		default:
		case ALL:
			query.where("Adresa = ?", street.getId());
			break;
		case ODD:
			// ifnull maps a missing house number to 0, so clients without one fall under EVEN and
			// never under ODD.
			query.where("Adresa = ? and ifnull(Kbr, 0) % 2 != 0", street.getId());
			break;
		case EVEN:
			query.where("Adresa = ? and ifnull(Kbr, 0) % 2 == 0", street.getId());
			break;
		}

		return query;
	}

	/**
	 * The filter is written to the arguments before the restart because the restarted loader calls
	 * createQuery, which reads it from there.
	 */
	public final void setFilter(HouseFilter houseFilter) {
		getArguments().putString("filter", houseFilter.name());

		getLoaderManager().restartLoader(loaderId, null, this);
	}

	@Override
	protected final void onItemsLoaded(List items) {
		
		// Each key is used only when all earlier ones tie, and the id comes last so clients
		// matching on every field still get a fixed order.
		Collections.sort(items, new Comparator() {

			public final int compare(final Object object1, final Object object2) {
				int result = 0;

				Client client1 = (Client) object1;
				Client client2 = (Client) object2;

				result = compareNumericOrText(client1.houseNumber, client2.houseNumber);

				if (result == 0) {
					result = compareNumericOrText(client1.houseLetter, client2.houseLetter);

					if (result == 0) {
						result = compareNumericOrText(client1.floor, client2.floor);

						if (result == 0) {
							result = compareNumericOrText(client1.lastName, client2.lastName);

							if (result == 0) {
								result = compareNumericOrText(client1.firstName, client2.firstName);

								if (result == 0) {
									result = client1.getId().compareTo(client2.getId());
								}
							}
						}
					}
				}

				return result;
			}
		});

	}

	// Returns < 0, 0, or > 0 depending on whether the string is
	// less than, equal to, or greater than the specified object.
	/* package */static int compareNumericOrText(final String houseNumber1, final String houseNumber2) {
		// Nulls sort first. When both strings parse as integers they compare by value, so "9"
		// comes before "10". If either fails to parse, Integer.valueOf throws and the catch falls
		// back to string order, so "12a" against "12" is positive. The catch is reached only with
		// both strings non-null.
		int result;
		try {
			if (houseNumber1 == null && houseNumber2 == null) {
				result = 0;
			} else if (houseNumber1 == null && houseNumber2 != null) {
				result = -1;
			} else if (houseNumber1 != null && houseNumber2 == null) {
				result = 1;
			} else {
				result = Integer.valueOf(houseNumber1).compareTo(Integer.valueOf(houseNumber2));
			}
		} catch (Exception e) {
			result = houseNumber1.compareTo(houseNumber2);
		}
		return result;
	}

	@Override
	public final void onItemRemoved(final FilterableAdapter adapter) {
	}

	@Override
	public final void onItemClick(final FilterableAdapter adapter, final int position) {
		Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);

		intent.putExtra("EXTRA_CLIENT", ((ClientAdapter) adapter).item);

		// The row position is folded into the request code as 500 plus position, so position 3 is
		// sent as 503.
		startActivityForResult(intent, 500 + position);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			// This reverses the offset from onItemClick, so request code 503 yields row 3.
			final int position = requestCode - 500;

			Virman virman = intent != null ? intent.<Virman> getParcelableExtra("EXTRA_VIRMAN") : null;

			ItemBinding binder = adapter.getBinding(position);

			if (binder instanceof ClientAdapter && virman != null) {
				ClientAdapter clientAdapter = (ClientAdapter) binder;

				// The client taken from the returned payment slip replaces the row's item, then
				// the adapter is invalidated so the list redraws.
				clientAdapter.setItem(virman.getClient());

				adapter.notifyDataSetInvalidated();

			}
		}
	}

}
