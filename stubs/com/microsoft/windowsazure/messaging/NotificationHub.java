// Stand-in for Azure Notification Hubs (not served): registrations with their tags are kept on
// this device under the hub's path.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class NotificationHub {

	private final String path;
	private final SharedPreferences store;

	public NotificationHub(String notificationHubPath, String connectionString, Context context) {
		if (notificationHubPath == null || notificationHubPath.length() == 0) {
			throw new IllegalArgumentException("notificationHubPath");
		}
		if (connectionString == null || !connectionString.startsWith("Endpoint=")) {
			throw new IllegalArgumentException("connectionString");
		}
		path = notificationHubPath;
		store = context.getSharedPreferences("azure_hub_" + path, Context.MODE_PRIVATE);
	}

	/** The hub's path. */
	public String getNotificationHubPath() {
		return path;
	}

	/**
	 * Unlike the Azure library, which sends the registration to the hub service, this stub only
	 * saves the handle and tags on this device.
	 */
	public Registration register(String pnsHandle, String... tags) throws Exception {
		if (pnsHandle == null || pnsHandle.length() == 0) throw new IllegalArgumentException("pnsHandle");
		String id = store.getString("registration_id", "");
		if (id.length() == 0) id = UUID.randomUUID().toString();
		store.edit().putString("registration_id", id).putString("pns_handle", pnsHandle)
				.putString("tags", TextUtils.join(",", tags)).commit();
		return new Registration(id, pnsHandle, tags);
	}

	/** Removes this device's registration. */
	public void unregister() throws Exception {
		store.edit().clear().commit();
	}
}
