/*
 * Passes each broadcast's context and intent unchanged to ServiceActivity.handleLocalMessage, so
 * the activity handles the messages rather than the receiver.
 */
package net.valsarex.onlinegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Forwards received broadcasts to the owning ServiceActivity.
class ServiceActivityReceiver extends BroadcastReceiver {
    /**
     * Set once at construction, so every broadcast this receiver gets goes to this one activity.
     */
    final ServiceActivity activity;

    ServiceActivityReceiver(ServiceActivity activity_) {
        super();
        activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleLocalMessage(context, intent);
    }
}
