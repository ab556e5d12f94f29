/*
 * Lists the payment slips (Virman) joined to orders with Status "D", one per client with summed
 * amounts, grouped under sections for the client's street. The loader flattens the groups into a
 * single list of street section rows, each followed by its slip rows. onLoadFinished refills the
 * adapter and keeps the scroll position. Tapping a slip opens client details with request code
 * position + 500; onActivityResult turns that code back into the row and replaces its slip with
 * the one returned.
 */
package hr.pelsarix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.activeandroid.query.Select;

import hr.pelsarix.list.ItemAdapter;
import hr.pelsarix.list.ItemBinding;
import hr.pelsarix.adapter.StreetSectionAdapter;
import hr.pelsarix.adapter.VirmanAdapter;
import hr.pelsarix.kommob.R;
import hr.pelsarix.loader.ReloadOnStartLoader;
import hr.pelsarix.model.Order;
import hr.pelsarix.model.Street;
import hr.pelsarix.model.Virman;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public final class OrderListFragment extends SherlockListFragment implements LoaderCallbacks<Object> {
	/**
	 * The arguments bundle is left empty.
	 */
	public static OrderListFragment newInstance() {
		final OrderListFragment i = new OrderListFragment();
		final Bundle args = new Bundle();

		i.setArguments(args);
		return i;
	}

	/**
	 * Holds street section rows and slip rows together; click and result handling tell them apart
	 * with instanceof.
	 */
	protected ItemAdapter<ItemBinding> adapter;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create an empty adapter we will use to display the loaded data.
		setEmptyText(getString(R.string.no_result));
		// This screen adds no options menu.
		setHasOptionsMenu(false);

		adapter = new ItemAdapter<ItemBinding>(getActivity());
		adapter.init();
		setListAdapter(adapter);

		// Start out with a progress indicator.
		setListShownNoAnimation(false);

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(10, null, this);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == FragmentActivity.RESULT_OK) {
			// Undoes the +500 offset from onListItemClick; for example, row 3 comes back as code
			// 503 and maps to position 3.
			final int position = requestCode - 500;

			Virman v = null;
			if (intent != null)
				v = intent.getParcelableExtra("EXTRA_VIRMAN");

			final ItemBinding item = adapter.getItem(position);
			// The row is checked again because the list may have changed since the click; only a
			// slip row that receives a returned slip is updated.
			if (item instanceof VirmanAdapter && v != null) {
				((VirmanAdapter) item).setItem(v);
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public final Loader<Object> onCreateLoader(int id, Bundle args) {
		return new ReloadOnStartLoader(getActivity().getApplicationContext()) {
			@Override
			public final List<ItemBinding> loadInBackground() {

				final ArrayList<ItemBinding> data = new ArrayList<ItemBinding>();

				// One row per client: Iznos is the sum of that client's amounts and PNB2 the
				// largest value, ordered by savedTime descending.
				final List<Virman> virmani = new Select(
						"v.Klijent, sum(v.Iznos) as Iznos, max(v.PNB2) as PNB2")
						.from(Virman.class).as("v")
						.join(Order.class).as("u").on("v.Id = u.Virman")
						.where("u.Status = ?", "D")
						.groupBy("v.Klijent")
						.orderBy("u.savedTime DESC")
						.execute();

				// Group the loaded items by street, keeping the query order
				final LinkedHashMap<Street, ArrayList<Virman>> streetMap = new LinkedHashMap<Street, ArrayList<Virman>>();
				for (final Virman virman : virmani) {
					// Must run before getClient, which the grouping below reads.
					virman.loadClient();
					// Slips whose clients give the same street key share one section.
					ArrayList<Virman> streetVirmani = streetMap.get(virman.getClient().street);
					if (streetVirmani == null) {
						streetVirmani = new ArrayList<Virman>();
						// The insertion order makes a section appear where its first slip appears;
						// later slips for that street are pulled up into it.
						streetMap.put(virman.getClient().street, streetVirmani);
					}
					streetVirmani.add(virman);
				}

				for (final Map.Entry<Street, ArrayList<Virman>> entry : streetMap.entrySet()) {
					// The header row goes first, then its slips, giving the flat row order the
					// adapter and positions rely on.
					data.add(new StreetSectionAdapter(entry.getKey()));
					for (final Virman virman : entry.getValue())
						data.add(new VirmanAdapter(virman));
				}

				return data;
			}
		};

	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		final ItemBinding item = adapter.getItem(position);

		if (item instanceof VirmanAdapter) {
			final VirmanAdapter virmanAdapter = (VirmanAdapter) item;
			final Intent intent = new Intent(getActivity(), ClientDetailsActivity.class);
			intent.putExtra("EXTRA_CLIENT", virmanAdapter.item.getClient());
			startActivityForResult(intent, position + 500);
		}
	}

	@Override
	public final void onLoaderReset(Loader<Object> loader) {
		loader.reset();
	}

	@Override
	public final void onLoadFinished(Loader<Object> loader, Object data) {
		// The loader above always returns a List of ItemBinding, so the cast holds.
		final List<ItemBinding> l = (List<ItemBinding>) data;

		final ListView listView = getListView();
		// Saved before clear so the scroll position and selection survive the refill.
		final Parcelable state = listView.onSaveInstanceState();

		adapter.clear();
		for (final ItemBinding a : l)
			adapter.add(a);

		// Restore previous state (including selected item index and scroll position)
		listView.onRestoreInstanceState(state);

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}
}
