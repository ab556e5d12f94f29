/*
 * Joins byte arrays into one new array in argument order, in two passes: summing lengths to size
 * the result, then copying each. Null elements count as empty, and a null argument list yields
 * null. For example, {1,2}, null, {3} gives {1,2,3}.
 */
package hr.pelsarix.utils;

public final class ByteArrays {

	// Public static methods.
	
	public static byte[] concat(byte[]... byteArrays) {
		byte[] result;

		if (byteArrays == null) {
			result = null;
		} else {
			int totalLength = 0;
			for (byte[] byteArray : byteArrays) {
				totalLength += (byteArray == null) ? 0 : byteArray.length;
			}

			result = new byte[totalLength];

			int position = 0;
			for (byte[] byteArray : byteArrays) {
				if (byteArray != null) {
					System.arraycopy(byteArray, 0, result, position, byteArray.length);
					position += byteArray.length;
				}
			}
		}

		return result;
	}	
	
}
