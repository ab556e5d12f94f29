/*
 * Shows a street's name in a single-line platform row; filtering compares the constraint with that
 * name.
 */
package hr.pelsarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.list.ModelListAdapter;
import hr.pelsarix.model.Street;

public final class StreetAdapter extends FilterableAdapter<Street> {

	@Override
	public final View getView(Context ctx, View row) {

        // The root of simple_list_item_1 is itself a TextView, so the row is cast directly instead
        // of being looked up by id.
        if (row == null)
            row = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, null);

        ((TextView) row).setText(item.name);

        return row;
	}

    @Override
	public final boolean matches(CharSequence constraint) {
		return ModelListAdapter.matches(constraint, item.name);
	}
	
	@Override
	public final boolean isFilterable() {
		return true;
	}
}
