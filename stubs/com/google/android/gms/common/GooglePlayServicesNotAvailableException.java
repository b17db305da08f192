// Stand-in for Google Play services (not served as a jar): the exception its callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	/**
	 * Play services' version takes an int error code, not a message.
	 */
	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
