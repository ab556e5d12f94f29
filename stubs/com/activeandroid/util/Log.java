// Stand-in for ActiveAndroid's Log: android.util.Log under one tag.
package com.activeandroid.util;

public final class Log {
	private static final String TAG = "ActiveAndroid";

	private Log() {
	}

	/**
	 * Logs always, whereas the library's Log writes only when logging is enabled.
	 */
	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, String.valueOf(msg), tr);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, String.valueOf(msg));
	}
}
