// Stand-in for Azure's notifications library (not served): it remembers the app's handler class,
// and a pushed message (a broadcast to NotificationsBroadcastReceiver) is handed to a new handler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsManager {

	private static final String STORE = "azure_notifications_stand_in";

	public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
		// Unlike Azure's library, this never registers with GCM and never calls onRegistered.
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
				.putString("sender_id", senderId).putString("handler", handlerClass.getName()).commit();
	}

	static void deliver(Context context, Bundle message) throws Exception {
		String handler = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString("handler", "");
		if (handler.length() == 0) return;
		NotificationsHandler instance = (NotificationsHandler) Class.forName(handler).newInstance();
		instance.onReceive(context, message);
	}
}
