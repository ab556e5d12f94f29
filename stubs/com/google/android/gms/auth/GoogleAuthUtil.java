// Stand-in for Google Play services (not served): hands out a plain token for the chosen account;
// it checks no licence and passes none.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) {
		return "token:" + accountName + ":" + scope;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
