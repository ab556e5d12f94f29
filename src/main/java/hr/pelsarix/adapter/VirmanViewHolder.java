/*
 * Caches the title, amount and detail views of a virman row so recycled rows skip the lookups.
 */
package hr.pelsarix.adapter;

import android.widget.TextView;

final class VirmanViewHolder {

    public TextView titleView;
    public TextView amountView;
    public TextView detailView;

	final VirmanAdapter adapter;
	
	private VirmanViewHolder(VirmanAdapter adapter) {
		this.adapter = adapter;
	}

	VirmanViewHolder(VirmanAdapter adapter, byte unused) {
		this(adapter);
	}
}
