/*
 * Maps a Klijent row: a code, a Street link, name parts, house number, letter and floor, and an
 * unpaid count. It formats these parts into address and name strings, adjusts the count in place,
 * and sends the object through a Parcel field by field. getAddress and toString read street.name,
 * and toString also reads street.place, so those must be set before either is called.
 */
package hr.pelsarix.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import hr.pelsarix.kommob.R;
import hr.pelsarix.utils.ParcelArrays;
import hr.pelsarix.utils.StringUtils;

@Table(name = "Klijent")
public class Client extends ModelExt implements Parcelable {
	/**
	 * Index 0 holds "Id" because getBinaryContent writes the id there and looks up only the later
	 * names. floor (KbrKat) is not listed, so that output leaves it out.
	 */
	public static final String[] COLUMNS = {
		"Id",
		"Sifra",
		"Prezime",
		"Ime",
		"Adresa",
		"Kbr",
		"KbrA",
		"BrVirmana",
	};

	@Column(name = "Sifra")
	public Long code;

	@Column(name = "Adresa")
	public Street street;
	
	@Column(name = "Prezime")
	public String lastName;
	
	@Column(name = "Ime")
	public String firstName;
	
	@Column(name = "Kbr")
	public String houseNumber;
	
	@Column(name = "KbrA")
	public String houseLetter;
	
	@Column(name = "KbrKat")
	public String floor;
	
	@Column(name = "BrVirmana")
	public Long unpayiedCount = 0L;

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns just the address portion of Klijent as "street houseNumber houseLetter / floor"
	 */
	public String getAddress() {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append(street.name);
		
		if (StringUtils.isNotBlank(houseNumber)) {
			buffer.append(' ');
			buffer.append(houseNumber);
		}
		
		if (StringUtils.isNotBlank(houseLetter)) {
			if (!StringUtils.isNotBlank(houseNumber)) {
				buffer.append(' ');
			}
			
			buffer.append(houseLetter);
		}
		
		if (StringUtils.isNotBlank(floor)) {
			if (StringUtils.isNotBlank(houseNumber) || StringUtils.isNotBlank(houseLetter)) {
				buffer.append(" / ");
			}
			
			buffer.append(floor);
		}
		
		return buffer.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append(street.name);
		
		if (StringUtils.isNotBlank(houseNumber)) {
			buffer.append(' ');
			buffer.append(houseNumber);
		}
		
		if (StringUtils.isNotBlank(houseLetter)) {
			if (!StringUtils.isNotBlank(houseNumber)) {
				buffer.append(' ');
			}
			
			buffer.append(houseLetter);
		}
		
		if (StringUtils.isNotBlank(floor)) {
			if (StringUtils.isNotBlank(houseNumber) || StringUtils.isNotBlank(houseLetter)) {
				buffer.append(" / ");
			}
			
			buffer.append(floor);
		}
		
		return buffer.append(", ")
			.append(street.place.toString())
			.toString();
	}
	
	/**
	 * Puts the last name first. The space is added only when both parts are non-blank, and two
	 * blank parts give "".
	 */
	public String getFullName(){
		StringBuilder sb = new StringBuilder(100);
		if (StringUtils.isNotBlank(lastName))  sb.append(lastName);
		if (StringUtils.isNotBlank(firstName)) { if (sb.length() > 0) sb.append(' '); sb.append(firstName); }
		return sb.toString();
	}	
	
	/**
	 * With a context, the text of R.string.adresa_broj and a space come before the number. A
	 * non-blank floor is passed with a leading "/".
	 */
	public String getHouseNumber(Context context) {
		return null != context ? StringUtils.concat(context.getString(R.string.adresa_broj), " ", houseNumber, houseLetter, StringUtils.isNotBlank(floor) ? "/" + floor : "") :
			StringUtils.concat(houseNumber, houseLetter, StringUtils.isNotBlank(floor) ? "/" + floor : "");
	}
	
	/**
	 * Unboxes unpayiedCount, so the count must not be null. Zero or a negative count both report
	 * false.
	 */
	public boolean hasUnpaiedVirmans() {
		return unpayiedCount > 0;
	}
	
	/**
	 * No bounds are applied here or in decUnpaied; only this field changes.
	 */
	public void incUnpaied(int count) {
		this.unpayiedCount += count;
	}

	public void decUnpaied(int count) {
		this.unpayiedCount -= count;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelArrays.write(out, getId());
		ParcelArrays.write(out, code);
		ParcelArrays.write(out, street);
		ParcelArrays.write(out, lastName);
		ParcelArrays.write(out, firstName);
		ParcelArrays.write(out, houseNumber);
		ParcelArrays.write(out, houseLetter);
		ParcelArrays.write(out, floor);
		ParcelArrays.write(out, unpayiedCount);
	}

	public Client() {
	}

	/**
	 * Reads the nine values in writeToParcel's order. The casts fail if that order changes on one
	 * side only.
	 */
	Client(Parcel in) {
		setId((Long) ParcelArrays.read(in));
		code = (Long) ParcelArrays.read(in);
		street = (Street) ParcelArrays.read(in);
		lastName = (String) ParcelArrays.read(in);
		firstName = (String) ParcelArrays.read(in);
		houseNumber = (String) ParcelArrays.read(in);
		houseLetter = (String) ParcelArrays.read(in);
		floor = (String) ParcelArrays.read(in);
		unpayiedCount = (Long) ParcelArrays.read(in);
	}

	public static final Creator<Client> CREATOR = new Creator<Client>() {
		@Override
		public Client[] newArray(int size) {
			return new Client[size];
		}

		@Override
		public Client createFromParcel(Parcel source) {
			return new Client(source);
		}
	};
}
