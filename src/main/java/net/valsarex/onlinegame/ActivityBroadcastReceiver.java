/*
 * Forwards every broadcast it receives, with its context and intent, to the owning game activity's
 * processLocalMessage, so the activity decides what each message means.
 */
package net.valsarex.onlinegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityBroadcastReceiver extends BroadcastReceiver {

    final ValsarexOnlineGameActivity activity;

    ActivityBroadcastReceiver(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.processLocalMessage(context, intent);
    }
}
