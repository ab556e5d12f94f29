/*
 * Caches the street-name and place-name views of a section header row.
 */
package hr.pelsarix.adapter;

import android.widget.TextView;

final class StreetSectionViewHolder {

    public TextView nameView;
    public TextView placeView;

	final StreetSectionAdapter adapter;
	
	private StreetSectionViewHolder(StreetSectionAdapter adapter) {
		this.adapter = adapter;
	}

	StreetSectionViewHolder(StreetSectionAdapter adapter, byte unused) {
		this(adapter);
	}
}
