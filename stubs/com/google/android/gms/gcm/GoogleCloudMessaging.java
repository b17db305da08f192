// Stand-in for Google Cloud Messaging (not served as a jar): registration ids are made and kept on
// this device, one per sender, and unregister drops them.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final SharedPreferences store;

	private GoogleCloudMessaging(Context context) {
		store = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0].length() == 0) {
			throw new IOException("MISSING_SENDER");
		}
		// Only the first sender id is used, unlike GCM, which registers every sender listed.
		String regId = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
		store.edit().putString("registration_id", regId).commit();
		return regId;
	}

	/** Unregisters this device. */
	public void unregister() throws IOException {
		store.edit().remove("registration_id").commit();
	}
}
