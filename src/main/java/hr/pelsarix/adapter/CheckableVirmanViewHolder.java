/*
 * Caches the checkbox and amount views of a checkable virman row; it is stored as the row tag so
 * recycled rows skip the lookups.
 */
package hr.pelsarix.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

final class CheckableVirmanViewHolder {

    public CheckBox checkBox;
    public TextView amountView;

	final CheckableVirmanAdapter adapter;
	
	private CheckableVirmanViewHolder(CheckableVirmanAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The byte argument only selects this constructor and is ignored.
	 */
	CheckableVirmanViewHolder(CheckableVirmanAdapter adapter, byte unused) {
		this(adapter);
	}
}
