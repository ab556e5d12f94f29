// Stand-in for Google Play services (not served).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private final int code;

	public GooglePlayServicesAvailabilityException(int code, String message, Intent intent) {
		super(message, intent);
		this.code = code;
	}

	public int getConnectionStatusCode() {
		return code;
	}
}
