// Stand-in for Azure's notifications library (not served): receives a pushed message, as Google's
// push service would deliver it, and hands its extras to the app's handler.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NotificationsManager.deliver(context, intent.getExtras());
		} catch (Exception e) {
			Log.e("NotificationsManager", "Can't hand the message on!", e);
		}
	}
}
