/*
 * Maps a row of the uplatnice table: the collector, Virman number, billing date and time, amount,
 * client id, status, backup flag and a savedTime stamp. New instances start with status D,
 * rtBackuped false and savedTime taken at construction. The object travels through a Parcel field
 * by field, in a fixed order.
 */
package hr.pelsarix.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import hr.pelsarix.utils.DBDate;
import hr.pelsarix.utils.DBTime;
import hr.pelsarix.utils.Money;
import hr.pelsarix.utils.ParcelArrays;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "uplatnice")
public class Order extends ModelExt implements Parcelable {

    /**
     * Same as COLUMNS plus Status. getBinaryContent never looks up index 0; it writes the row id
     * there instead.
     */
    public static final String[] COLUMNS_RT = {
	    "SifUpl",
	    "Blagajna",
	    "Virman",
	    "Datum",
	    "Vrijeme",
	    "Status",
    };

    public static final String[] COLUMNS = {
	    "SifUpl",
	    "Blagajna",
	    "Virman",
	    "Datum",
	    "Vrijeme",
    };

    /**
     * Both flag columns are declared as indexed.
     */
    @Column(name = "Status", index = true)
    public OrderStatus status = OrderStatus.D;

    @Column(name = "rtBackup", index = true)
    public Boolean rtBackuped = false;

    /**
     * Milliseconds taken when the object is constructed; a Parcel read overwrites it.
     */
    @Column(name = "savedTime")
    public Long savedTime = System.currentTimeMillis();

    @Column(name = "Blagajna")
    public String billCollector;

    @Column(name = "Virman")
    public Long virman;

    @Column(name = "Datum")
    public DBDate billingDate;

    @Column(name = "Vrijeme")
    public DBTime billingTime;

    @Column(name = "amount")
    public Money amount;

    @Column(name = "Klijent")
    public Long client;

    @Override
    public int describeContents() {
	return 0;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String toString() {
	// Formats only billingDate, which must be non-null. billingTime is not used, so the time shown
	// comes from billingDate's own getTime value.
	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss");
	return df.format(new Date(billingDate.getTime()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
	ParcelArrays.write(out, getId());
	ParcelArrays.write(out, billCollector);
	ParcelArrays.write(out, virman);
	ParcelArrays.write(out, billingDate);
	ParcelArrays.write(out, billingTime);
	ParcelArrays.write(out, status);
	ParcelArrays.write(out, rtBackuped);
	ParcelArrays.write(out, savedTime);
	ParcelArrays.write(out, amount);
	ParcelArrays.write(out, client);
    }

    public Order() {

    }

    /**
     * Reads the ten values in writeToParcel's order, so the two lists must change together.
     */
    Order(Parcel in) {
	setId((Long) ParcelArrays.read(in));
	billCollector = (String) ParcelArrays.read(in);
	virman = (Long) ParcelArrays.read(in);
	billingDate = (DBDate) ParcelArrays.read(in);
	billingTime = (DBTime) ParcelArrays.read(in);
	status = (OrderStatus) ParcelArrays.read(in);
	rtBackuped = (Boolean) ParcelArrays.read(in);
	savedTime = (Long) ParcelArrays.read(in);
	amount = (Money) ParcelArrays.read(in);
	client = (Long) ParcelArrays.read(in);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
	@Override
	public Order[] newArray(int size) {
	    return new Order[size];
	}

	@Override
	public Order createFromParcel(Parcel source) {
	    return new Order(source);
	}
    };
}
