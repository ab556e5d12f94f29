/*
 * Renders one Virman as a list row that holds a checkbox labelled with PNB2 and the amount, and
 * highlights and locks the row once the virman is paid. The checked state lives on the model in
 * item.checked rather than on the view, so a recycled row shows the right state when it is bound
 * again. When the user ticks the box, the model is updated first and then the listener set through
 * setCheckListener is told. Filtering compares the constraint with PNB2.
 */
package hr.pelsarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import hr.pelsarix.list.FilterableAdapter;
import hr.pelsarix.list.ModelListAdapter;
import hr.pelsarix.fragment.CheckableItem;
import hr.pelsarix.fragment.ItemCheckedListener;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.ModelExt;
import hr.pelsarix.model.Virman;

public final class CheckableVirmanAdapter extends FilterableAdapter<Virman> implements CheckableItem {

    /**
     * Runs only on user toggles, because getView detaches it before restoring state. It writes the
     * model first, so the listener sees the new item.checked value.
     */
    private OnCheckedChangeListener toggleListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setChecked(isChecked);
            // The listener is optional; without one, toggling still updates the model.
            if (selectionListener != null)
                selectionListener.onItemChecked(item, isChecked);
        }
    };

    /**
     * Starts as null until setCheckListener assigns it; it is read by toggleListener.
     */
    ItemCheckedListener selectionListener = null;

	@Override
	public final View getView(Context ctx, View row) {
        CheckableVirmanViewHolder vh;
		
		if (row == null) {
            row = LayoutInflater.from(ctx).inflate(R.layout.item_virman, null);
			vh = new CheckableVirmanViewHolder(this, (byte) 0);
            vh.checkBox = (CheckBox) row.findViewById(android.R.id.text1);
            vh.amountView = (TextView) row.findViewById(android.R.id.text2);
			row.setTag(vh);
		}
		else {
            vh = (CheckableVirmanViewHolder) row.getTag();
		}

        vh.checkBox.setText(item.PNB2);
        vh.checkBox.setOnCheckedChangeListener(null); // restoring the state must not fire the listener
        vh.checkBox.setChecked(isChecked());
        vh.checkBox.setOnCheckedChangeListener(toggleListener);
        vh.amountView.setText(item.amount.toString());

        // A paid virman can no longer be selected, so both the checkbox and the amount are greyed
        // out.
        vh.checkBox.setEnabled(!item.isPayed());
        vh.amountView.setEnabled(!item.isPayed());

        // A recycled row may still carry the yellow background of a paid item, so unpaid rows
        // clear it explicitly.
        if (!item.isPayed())
            row.setBackgroundDrawable(null);
		else
            row.setBackgroundColor(ctx.getResources().getColor(R.color.yellow_transparent));

		return row;
	}

	@Override
	public final void setCheckListener(ItemCheckedListener checkListener) {
		this.selectionListener = checkListener;
	}

    @Override
    public final void setItem(ModelExt item) {
        super.setItem(item);
    }

	@Override
	public final boolean matches(CharSequence constraint) {
        return ModelListAdapter.matches(constraint, item.PNB2);
	}

	@Override
	public final boolean isFilterable() {
		return true;
	}

	@Override
	public final boolean isChecked() {
        return item.checked;
	}

	@Override
	public final void setChecked(boolean b) {
        item.checked = b;
	}

	@Override
	public final void toggle() {
        setChecked(!isChecked());
	}
}
