/*
 * Rebuilds Township objects from a Parcel through Township's Parcel constructor and makes typed
 * Township arrays.
 */
package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TownshipCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new Township(source);
	}

	@Override
	public final Township[] newArray(int size) {
		return new Township[size];
	}
}
