/*
 * Holds a moment shown and parsed as 24-hour "HH:mm:ss" and passed between Android components as a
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
public class DBTime extends BaseModel implements Parcelable {

	// Static globals.
	
	private static final String PATTERN = "HH:mm:ss";
	
	public static final Parcelable.Creator<DBTime> CREATOR = new Parcelable.Creator<DBTime>() {
		
		@Override
		public final DBTime createFromParcel(Parcel source) {
			return new DBTime(source);
		}

		@Override
		public final DBTime[] newArray(int size) {
			return new DBTime[size];
		}
		
	};

	// Fields.
	
	private Date date;

	// Constructors.
	
	public DBTime() {
		super();
		date = new Date();
	}

	private DBTime(long millis) {
		super();
		date = new Date(millis);
	}
	
	private DBTime(Parcel source) {
		super();
		// Reads the single long written by writeToParcel; the two must stay in step.
		date = new Date(source.readLong());
	}
	
	private DBTime(String source) {
		super();
		
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
		try {
			// Only the time is parsed, so the date part defaults to the epoch day in the default
			// time zone.
			date = sdf.parse(source);
		} catch (ParseException e) {
			// Unparseable text silently becomes the current moment rather than raising an error.
			date = new Date();
		}
	}

	// Public static methods.
	
	public static DBTime valueOf(long millis) {
		return new DBTime(millis);
	}
	
	public static DBTime valueOf(String value) {
		return new DBTime(value);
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
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
		return sdf.format(date);
	}
	
}
