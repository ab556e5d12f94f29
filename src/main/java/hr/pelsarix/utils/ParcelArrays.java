package hr.pelsarix.utils;

import android.os.Parcel;

/**
 * Writes single values, Object[] arrays and nested Parcelables, and reads them back in the same
 * order with the app's class loader, so the app's own Parcelables are found.
 */
public final class ParcelArrays {

	private ParcelArrays() {
	}

	public static void write(Parcel out, Object value) {
		writeValue(out, value);
	}

	public static Object read(Parcel in) {
		return readValue(in);
	}

	public static void writeValue(Parcel out, Object value) {
		out.writeValue(value);
	}

	public static Object readValue(Parcel in) {
		return in.readValue(ParcelArrays.class.getClassLoader());
	}
}
