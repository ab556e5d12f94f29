/*
 * Caches the name and house-number views of a client row, together with the name's original text
 * colors used to undo the red highlight.
 */
package hr.pelsarix.adapter;

import android.content.res.ColorStateList;
import android.widget.TextView;

final class ClientViewHolder {

    public TextView nameView;
    public TextView houseNumberView;
    /**
     * Captured at inflation from nameView and never changed afterwards.
     */
    ColorStateList textColors;

	final ClientAdapter adapter;
	
	private ClientViewHolder(ClientAdapter adapter) {
		this.adapter = adapter;
	}

	ClientViewHolder(ClientAdapter adapter, byte unused) {
		this(adapter);
	}
}
