package hr.pelsarix.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose rows draw themselves. Each binding class is a view type of its own, so a
 * row gets back only a recycled view of its own kind.
 */
public class ItemAdapter<T extends ItemBinding> extends BaseAdapter {

	private static final int VIEW_TYPE_COUNT = 2;

	protected final Context context;
	protected final List<T> rows = new ArrayList<T>();
	private final List<Class<?>> kinds = new ArrayList<Class<?>>();

	public ItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Starts empty, with no row kinds known.
	 */
	public void init() {
		rows.clear();
		kinds.clear();
		notifyDataSetChanged();
	}

	public void add(T row) {
		rows.add(row);
		notifyDataSetChanged();
	}

	public void clear() {
		rows.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public T getItem(int position) {
		return rows.get(position);
	}

	public T getRow(int position) {
		return getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Kinds past VIEW_TYPE_COUNT are not recycled.
	 */
	@Override
	public int getItemViewType(int position) {
		Class<?> kind = getItem(position).getClass();
		if (!kinds.contains(kind))
			kinds.add(kind);
		int type = kinds.indexOf(kind);
		return type < VIEW_TYPE_COUNT ? type : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(context, convertView);
	}
}
