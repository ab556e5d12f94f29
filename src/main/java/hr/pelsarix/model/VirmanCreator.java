/*
 * Rebuilds Virman objects from a Parcel through Virman's Parcel constructor and makes typed Virman
 * arrays.
 */
package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VirmanCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new Virman(source);
	}

	@Override
	public final Virman[] newArray(int size) {
		return new Virman[size];
	}
}
