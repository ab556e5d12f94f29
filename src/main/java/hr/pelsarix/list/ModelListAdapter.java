/*
 * Keeps two row lists: the wrapped adapter holds every row, while this adapter's own rows hold
 * only those that passed the last filter. add and clear write through to both lists. The Filter
 * rebuilds the visible rows from the full list on a worker thread, then publishes them on the UI
 * thread.
 */
package hr.pelsarix.list;

import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the rows of the given adapter that pass the search filter; with no filter text, all rows.
 */
public class ModelListAdapter<T extends ItemBinding> extends ItemAdapter<ItemBinding> implements Filterable {

	private final ItemAdapter<ItemBinding> all;

	@SuppressWarnings("unchecked")
	public ModelListAdapter(ItemAdapter all) {
		super(all.context);
		this.all = all;
	}

	@Override
	public void add(ItemBinding row) {
		all.add(row);
		super.add(row);
	}

	@Override
	public void clear() {
		all.clear();
		super.clear();
	}

	public ItemBinding getItemAt(int position) {
		return getItem(position);
	}

	public ItemBinding getBinding(int position) {
		return getItem(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<ItemBinding> kept = new ArrayList<ItemBinding>();
				// Iterates over a copy of the full list, taken when filtering starts, because this
				// runs off the UI thread while add may run on it.
				for (ItemBinding row : new ArrayList<ItemBinding>(all.rows)) {
					// A row is kept when the text is null or empty, when the row is not a
					// FilterableAdapter, when it opts out of filtering, or when it matches.
					if (constraint == null || constraint.length() == 0 || !(row instanceof FilterableAdapter)
							|| !((FilterableAdapter<?>) row).isFilterable()
							|| ((FilterableAdapter<?>) row).matches(constraint))
						kept.add(row);
				}
				FilterResults results = new FilterResults();
				results.values = kept;
				results.count = kept.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				rows.clear();
				rows.addAll((List<ItemBinding>) results.values);
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * True when any of the values contains the constraint, ignoring case.
	 */
	public static boolean matches(CharSequence constraint, String... values) {
		// Both sides are lower-cased in the default locale, so "KOV" matches a value containing
		// "kov"; null values are skipped.
		String text = constraint.toString().toLowerCase(Locale.getDefault());
		for (String value : values) {
			if (value != null && value.toLowerCase(Locale.getDefault()).contains(text))
				return true;
		}
		return false;
	}
}
