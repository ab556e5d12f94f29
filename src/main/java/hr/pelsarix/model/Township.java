package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import hr.pelsarix.utils.ParcelArrays;

@Table(name = "opcina")
public class Township extends ModelExt implements Parcelable  {
	public static final String[] COLUMNS = new String[] {"Id", "Naziv"};

	@Column(name = "Naziv")
	public String name;

	public Township() {
		super();
	}

	/*-------------------------------------------------------------------
	 * overiden methods from Object class
	 *-------------------------------------------------------------------*/
	
	@Override
	public String toString() {
		// Returns null when no name is set.
		return name; 
	}
	
	/*-------------------------------------------------------------------
	 * Parcelable implementation
	 *-------------------------------------------------------------------*/
	
	/**
	 * This interface MUST be named "CREATOR" and will be use
	 * to recreate Township objects from Parcel object
	 */
	public static final Parcelable.Creator<Township> CREATOR = new TownshipCreator();
	
	/**
	 * Construct new Township object from Parcel object
	 * @param src
	 */
	Township(Parcel src) {
		super();
		// Reads must match the writeToParcel order: id, then name.
		setId((Long)ParcelArrays.readValue(src));
		this.name = (String)ParcelArrays.readValue(src);
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel format and must stay in step with the Parcel constructor.
		ParcelArrays.writeValue(dest, getId());
		ParcelArrays.writeValue(dest, name);
	}
}
