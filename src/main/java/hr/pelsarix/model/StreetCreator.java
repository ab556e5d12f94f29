/*
 * Rebuilds Street objects from a Parcel through Street's Parcel constructor and makes typed Street
 * arrays.
 */
package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StreetCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new Street(source);
	}

	@Override
	public final Street[] newArray(int size) {
		return new Street[size];
	}
}
