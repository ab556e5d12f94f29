package hr.pelsarix.utils;

/**
 * Common utilities when dealing with Strings.
 * 
 */
public abstract class StringUtils {

	/**
	 * Appends all passed strings. Null params are concatenated as "".
	 * 
	 * @return Concatenated string of all passed strings.
	 */
	public static String concat(CharSequence... strings) {
		// The first pass sums the lengths so the builder is sized once. For example, "ab", null
		// and "cde" give a capacity of 5.
		int len = 0;
		for (CharSequence str : strings) {
			len += str == null ? 0 : str.length();
		}

		StringBuilder concat = new StringBuilder(len);
		for (CharSequence charSequence : strings) {
			if (charSequence != null)
				concat.append(charSequence);
		}

		return concat.toString();
	}

	/***
	 * @return True if character sequence is not null, not empty and not only
	 *         whitespace
	 */
	public static boolean isNotBlank(CharSequence string) {
		// The length check returns false for an empty sequence before any trim is done.
		return (string != null && string.length() != 0 && string.toString().trim().length() != 0);
	}
}
