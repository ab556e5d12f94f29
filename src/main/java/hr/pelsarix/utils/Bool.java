/*
 * Wraps a boolean that is read and printed as the single letter "D" or "N", while Jackson writes
 * it as a JSON true/false through the annotated serializer. The shared TRUE and FALSE instances
 * are what both valueOf methods return.
 */
package hr.pelsarix.utils;

import android.annotation.SuppressLint;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(using = BoolJacksonSerializator.class)
public class Bool extends BaseModel {

	// Public static constants.
	
	public static Bool TRUE = new Bool(true);
	
	public static Bool FALSE = new Bool(false);

	// Static globals.
	
	private static String POSITIVE_VALUE = "D";
	
	private static String NEGATIVE_VALUE = "N";
	
	// Fields.
	
	private boolean state;
	
	// Constructor.
	
	public Bool(boolean b) {
		this.state = b;
	}
	
	// Public static methods.
	
	@SuppressLint("DefaultLocale")
	public static Bool valueOf(String value) {
		// Upper-casing lets "d" match as well; null, empty or any other text falls through to
		// FALSE.
		if (value != null && POSITIVE_VALUE.equals(value.toUpperCase())) {
			return TRUE;
		} else {
			return FALSE;
		}
	}
	
	/**
	 * Same mapping as the String overload, but the result is typed as Object, so callers must cast
	 * to use it as a Bool.
	 */
	public static Object valueOf(boolean b) {
		if (b) {
			return TRUE;
		} else {
			return FALSE;
		}
	}
	
	// Public methods.
	
	public boolean booleanValue() {
		return state;
	}
	
	// Public methods (overriden).

	@Override
	public boolean equals(Object object) {
		boolean result;
		if (this == object) {
			result = true;
		} else if (!(object instanceof Bool)) {
			result = false;
		} else {
			Bool value = (Bool) object;
			result = state == value.state;
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Gives 528 for true and 527 for false, so equal states hash alike, matching equals.
		return 17 * 31 + (state ? 1 : 0);
	}
	
	@Override
	public String toString() {
		if (state) {
			return POSITIVE_VALUE;
		} else {
			return NEGATIVE_VALUE;
		}
	}
	
}
