// Stand-in for the OK SDK's device-id helper (the obfuscated name b): the advertising id from Google
// Play services (a stand-in here too).
package ru.ok.android.sdk.a;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class b {

	/** The advertising id; not on the main thread. */
	public static String a(Context context) throws Exception {
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}
}
