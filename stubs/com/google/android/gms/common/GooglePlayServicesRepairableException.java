// Stand-in for Google Play services (not served as a jar): the exception its callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	/**
	 * Play services' version takes a status code, a message and an Intent.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
