package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import hr.pelsarix.utils.ParcelArrays;

/**
 * COLUMNS repeats the stored column names, with Id first.
 */
@Table(name = "Ulica")
public class Street extends ModelExt implements Parcelable  {
	public static final String[] COLUMNS = new String[] {"Id", "Naziv", "Mjesto"};

	@Column(name = "Naziv")
	public String name;
	@Column(name = "Mjesto")
	public Place place;

	public Street() {
		super();
	}

	/*-------------------------------------------------------------------
	 * overiden methods from Object class
	 *-------------------------------------------------------------------*/

	@Override
	public boolean equals(Object o) {
		// Equality is by database id only; name and place are ignored.
		return o == this ? true : o instanceof Street ? this.getId() != null && this.getId().equals(((Street)o).getId()) : false ;
	}

	@Override
	public int hashCode() {
		// The hash is the id cut to an int, so equal ids give equal hashes, which matches equals.
		// A street without an id hashes to 0.
		return this.getId() == null ? 0 : this.getId().intValue();
	}
	
	@Override
	public String toString() {
		// The place name is added after a comma only when a place is set.
		return name + (place != null ? ", " + place.name : ""); 
	}
	
	/*-------------------------------------------------------------------
	 * Parcelable implementation
	 *-------------------------------------------------------------------*/
	
	/**
	 * This interface MUST be named "CREATOR" and will be use
	 * to recreate Street objects from Parcel object
	 */
	public static final Parcelable.Creator<Street> CREATOR = new StreetCreator();
	
	/**
	 * Construct new Street object from Parcel object
	 * @param src
	 */
	Street(Parcel src) {
		super();
		// Reads must follow the write order in writeToParcel: id, name, place.
		setId((Long)ParcelArrays.readValue(src));
		this.name = (String)ParcelArrays.readValue(src);
		this.place = (Place)ParcelArrays.readValue(src);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelArrays.writeValue(dest, getId());
		ParcelArrays.writeValue(dest, name);
		ParcelArrays.writeValue(dest, place);
	}
}
