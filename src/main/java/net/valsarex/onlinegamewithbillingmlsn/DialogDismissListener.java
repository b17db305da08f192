/*
 * When a dialog is dismissed, logs the event if debug logging is on and asks the host activity to
 * discard its managed dialog 101, so Android builds it anew the next time it is shown.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;
import android.util.Log;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     DialogDismissListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.debugLogging) Log.i(TAG, "Notify dialog dismissed = remove...");
        activity.removeDialog(101);
    }


}
