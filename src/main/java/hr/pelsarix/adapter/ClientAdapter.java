/*
 * Shows a client's full name and house number in a two-line row, with the name drawn in red while
 * the client has unpaid virmans. Views are cached in a ClientViewHolder kept as the row tag.
 * Filtering compares the constraint with both the full name and the house number.
 */
package hr.pelsarix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.list.ModelListAdapter;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.Client;

public final class ClientAdapter extends FilterableAdapter<Client> {

    /**
     * These hold the values of the most recent getView call and are only read within it.
     */
    private String fullName;
    private String houseNumber;

    @Override
    public final View getView(Context ctx, View row) {
        ClientViewHolder vh;

        if (row == null) {
            row = LayoutInflater.from(ctx).inflate(R.layout.item_client, null);
            vh = new ClientViewHolder(this, (byte) 0);
            vh.nameView = (TextView) row.findViewById(android.R.id.text1);
            vh.houseNumberView = (TextView) row.findViewById(android.R.id.text2);
            // The layout's default name colors are captured once, at inflation, so a recycled row
            // that was turned red can be restored at the else branch below.
            vh.textColors = vh.nameView.getTextColors();
            row.setTag(vh);
        } else {
            vh = (ClientViewHolder) row.getTag();
        }

        fullName = item.getFullName();
        houseNumber = item.getHouseNumber(ctx);

        vh.nameView.setText(fullName);

        if (item.hasUnpaiedVirmans()) {
            vh.nameView.setTextColor(Color.RED);
        } else {
            vh.nameView.setTextColor(vh.textColors);
        }

        vh.houseNumberView.setText(houseNumber);

        return row;
    }

    @Override
    public final boolean matches(CharSequence string) {
        // A null Context is passed because matches receives none.
        return ModelListAdapter.matches(string, item.getFullName(), item.getHouseNumber(null));
    }

    @Override
    public final boolean isFilterable() {
        return true;
    }
}
