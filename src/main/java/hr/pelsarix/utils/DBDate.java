/*
 * Holds a moment shown and parsed as "dd.MM.yyyy" and passed between Android components as a
 * Parcelable that stores only its epoch milliseconds. Instances come from the no-argument
 * constructor (the current moment) or from valueOf with milliseconds or text.
 */
package hr.pelsarix.utils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DBDate extends BaseModel implements Parcelable {

	// Static globals.
	
	private static final String PATTERN = "dd.MM.yyyy";
	
	public static final Parcelable.Creator<DBDate> CREATOR = new Parcelable.Creator<DBDate>() {
		
		@Override
		public final DBDate createFromParcel(Parcel source) {
			return new DBDate(source);
		}

		@Override
		public final DBDate[] newArray(int size) {
			return new DBDate[size];
		}
		
	};

	// Fields.
	
	private Date date;

	// Constructors.
	
	public DBDate() {
		super();
		date = new Date();
	}

	private DBDate(long millis) {
		super();
		date = new Date(millis);
	}
	
	private DBDate(Parcel source) {
		super();
		// Reads the single long written by writeToParcel; the two must stay in step.
		date = new Date(source.readLong());
	}
	
	private DBDate(String source) {
		super();
		
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
		try {
			// Parsed text lands at midnight of that day in the default time zone.
			date = sdf.parse(source);
		} catch (ParseException e) {
			// Unparseable text silently becomes the current moment rather than raising an error.
			date = new Date();
		}
	}

	// Public static methods.
	
	public static DBDate valueOf(long millis) {
		return new DBDate(millis);
	}
	
	public static DBDate valueOf(String value) {
		return new DBDate(value);
	}

	// Implementation of interface: Parcelable.
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date.getTime());
	}
	
	// Public methods.

	public long getTime() {
		return date.getTime();
	}
	
	// Public methods (overriden).

	@Override
	public String toString() {
		// Only day, month and year are printed, so the time of day is lost in text form.
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
		return sdf.format(date);
	}
	
}
