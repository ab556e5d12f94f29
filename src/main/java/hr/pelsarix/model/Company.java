/*
 * Holds a company record (title, address, place name and ptt) read by load() and formats its
 * address line. It travels through a Parcel as one Object array.
 */
package hr.pelsarix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import hr.pelsarix.utils.ParcelArrays;
import hr.pelsarix.utils.StringUtils;

public class Company extends ModelExt implements Parcelable {
    public static final String[] COLUMNS = {
	    "Id",
	    "naziv",
	    "adresa",
	    "mjesto",
	    "ptt",
    };

    /**
     * The select has no filter, so this returns whichever row comes first.
     */
    public static Company load(){
	return new Select().from(Company.class).executeSingle();
    }

    @Column(name = "naziv")
    public String title;

    @Column(name = "adresa")
    public String address;

    @Column(name = "mjesto")
    public String placeName;

    @Column(name = "ptt")
    public String ptt;

    public Company() {
    }

    @Override
    public int describeContents() {
	return 0;
    }


    /**
     * Joins the non-blank parts with ", ", for example "Main 1, Split, 21000". A blank part is
     * skipped without a stray separator, and all blank parts give "".
     */
    public String getAdresa(){
	StringBuilder sb = new StringBuilder(100);
	if (StringUtils.isNotBlank(address)) sb.append(address);
	if (StringUtils.isNotBlank(placeName)) { if (sb.length() > 0) sb.append(", "); sb.append(placeName); }
	if (StringUtils.isNotBlank(ptt)) { if (sb.length() > 0) sb.append(", "); sb.append(ptt); }
	return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
	// All five values go into one array. The Parcel constructor unpacks them by position 0 to 4,
	// so both places must list them in the same order.
	ParcelArrays.write(out, new Object[] {
		getId(),
		title,
		address,
		placeName,
		ptt
	});
    }

    Company(Parcel in) {
	Object[] st = (Object[]) ParcelArrays.read(in);
	setId((Long) st[0]);
	title = (String) st[1];
	address = (String) st[2];
	placeName = (String) st[3];
	ptt = (String) st[4];
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
	@Override
	public Company[] newArray(int size) {
	    return new Company[size];
	}

	@Override
	public Company createFromParcel(Parcel source) {
	    return new Company(source);
	}
    };
}
