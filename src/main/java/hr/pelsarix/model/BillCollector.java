/*
 * Maps the Inkasator table to a collector with a password and full name. It finds the current
 * collector through the id kept under "user_id" in the default shared preferences, and it can be
 * passed through a Parcel.
 */
package hr.pelsarix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import hr.pelsarix.utils.ParcelArrays;

@Table(name = "Inkasator")
public class BillCollector extends ModelExt implements Parcelable {
	public static final String[] COLUMNS = {
		"Id",
		"PrezimeIme",
		"Inkasator",
	};


	/**
	 * Static overload beside the inherited instance getId(). Returns the stored id as text, or
	 * null when none has been saved.
	 */
	public static String getId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("user_id", null);
	}

	/**
	 * When no id is stored it returns null without querying. Otherwise it returns the single row
	 * whose Id equals that text.
	 */
	public static BillCollector load(Context context) {
		BillCollector obj = null;
		String id = getId(context);
		if (id != null){
		obj = new Select()
			.from(BillCollector.class)
			.where("Id = ?", id)
			.executeSingle();
		}
		return obj;
	}

	@Column(name = "Inkasator")
	public String password;
	
	@Column(name = "PrezimeIme")
	public String fullName;

	public BillCollector() {
	}
	
	@Override
	public String toString() {
		// May be null when fullName was never set.
		return fullName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelArrays.write(out, getId());
		ParcelArrays.write(out, password);
		ParcelArrays.write(out, fullName);
	}

	/**
	 * Reads id, password and full name in exactly the order writeToParcel writes them. Changing
	 * one side alone misaligns every field.
	 */
	BillCollector(Parcel in) {
		setId((Long) ParcelArrays.read(in));
		password = (String) ParcelArrays.read(in);
		fullName = (String) ParcelArrays.read(in);
	}

	public static final Creator<BillCollector> CREATOR = new Creator<BillCollector>() {
		@Override
		public BillCollector[] newArray(int size) {
			return new BillCollector[size];
		}

		@Override
		public BillCollector createFromParcel(Parcel source) {
			return new BillCollector(source);
		}
	};
}
