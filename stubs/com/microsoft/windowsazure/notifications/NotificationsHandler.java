// Stand-in for Azure's notifications library (not served): the handler that a pushed message is
// handed to.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

	public void onReceive(Context context, Bundle bundle) {
	}

	public void onRegistered(Context context, String gcmRegistrationId) {
	}

	public void onUnregistered(Context context, String gcmRegistrationId) {
	}
}
