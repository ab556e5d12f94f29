/*
 * Renders a virman row with the client's full name, the amount and the client's house number.
 * setItem loads the client eagerly, because both getView and matches read it. Filtering treats the
 * constraint as a space-separated list of street ids rather than text.
 */
package hr.pelsarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.ModelExt;
import hr.pelsarix.model.Virman;

public final class VirmanAdapter extends FilterableAdapter<Virman> {


    /**
     * Binding goes through the overridden setItem, so the client is loaded before the first
     * getView.
     */
    public VirmanAdapter(Virman model) {
        setItem(model);
    }

    @Override
    public final View getView(Context ctx, View row) {
        VirmanViewHolder vh;

        if (row == null) {
            row = LayoutInflater.from(ctx).inflate(R.layout.item_order, null);
            vh = new VirmanViewHolder(this, (byte) 0);
            vh.titleView = (TextView) row.findViewById(android.R.id.text1);
            vh.amountView = (TextView) row.findViewById(android.R.id.text2);
            vh.detailView = (TextView) row.findViewById(R.id.text3);
            row.setTag(vh);
        }
        else {
            vh = (VirmanViewHolder) row.getTag();
        }

        vh.titleView.setText(item.getClient().getFullName());
        vh.amountView.setText(item.amount.toString());
        vh.detailView.setText(item.getClient().getHouseNumber(ctx));

        return row;
    }

    @Override
    public final void setItem(ModelExt item) {
        // The base class stores the item first; the client is then loaded onto that same Virman
        // object.
        super.setItem(item);
        ((Virman) item).loadClient();
    }

    @Override
    public final boolean matches(CharSequence constraint) {
        // For example, the constraint "3 17" is split into "3" and "17", and it matches when the
        // client's street id prints as 17. Each token is compared by exact string equality, so
        // partial ids never match.
        for (String id : constraint.toString().split(" "))
            if (this.item.getClient().street.getId().toString().equals(id))
                return true;

        return false;
    }

    @Override
    public final boolean isFilterable() {
        return true;
    }
}
