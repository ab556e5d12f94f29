/*
 * Maps the mjesto table: a place name and its Township. It is shown by its name and passed through
 * a Parcel.
 */
package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import hr.pelsarix.utils.ParcelArrays;

@Table(name = "mjesto")
public class Place extends ModelExt implements Parcelable {

	/**
	 * Index 0 is the slot getBinaryContent fills from the row id.
	 */
	public static final String[] COLUMNS = {
		"Id",
		"Naziv",
		"Opcina",
	};

	@Column(name = "Naziv")
	public String name;

	@Column(name = "Opcina")
	public Township township;

	@Override
	public String toString() {
		// Returns the bare name, or null if it is unset.
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelArrays.write(out, getId());
		ParcelArrays.write(out, name);
		ParcelArrays.write(out, township);
	}

	public Place() {
	}

	/**
	 * Reads id, name and township in writeToParcel's order; changing one side alone breaks the
	 * other.
	 */
	Place(Parcel in) {
		setId((Long) ParcelArrays.read(in));
		name = (String) ParcelArrays.read(in);
		township = (Township) ParcelArrays.read(in);
	}

	public static final Creator<Place> CREATOR = new Creator<Place>() {
		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}

		@Override
		public Place createFromParcel(Parcel source) {
			return new Place(source);
		}
	};

}
