/*
 * Renders a section header for one street that is fixed at construction, showing the street name
 * and the name of its place. It reports itself as not filterable, and matches accepts every
 * constraint, so a filter never drops the header.
 */
package hr.pelsarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Street;

public final class StreetSectionAdapter extends FilterableAdapter<Street> {

    /**
     * The street is bound once here; getView then reads item.name and item.place.
     */
    public StreetSectionAdapter(Street item) {
        setItem(item);
    }

    @Override
    public final View getView(Context ctx, View row) {
        StreetSectionViewHolder vh;

        if (row == null) {
            row = LayoutInflater.from(ctx).inflate(R.layout.item_order_section, null);
            vh = new StreetSectionViewHolder(this, (byte) 0);
            vh.nameView = (TextView) row.findViewById(android.R.id.text1);
            vh.placeView = (TextView) row.findViewById(android.R.id.text2);
            row.setTag(vh);
        }
        else {
            vh = (StreetSectionViewHolder) row.getTag();
        }

        vh.nameView.setText(item.name);
        // item.place must be non-null, otherwise this dereference throws.
        vh.placeView.setText(item.place.name);

        return row;
    }


    @Override
    public final boolean matches(CharSequence constraint) {
        // Accepts every constraint so the header stays visible under any filter.
        return true;
    }

    @Override
    public final boolean isFilterable() {
        return false;
    }
}
