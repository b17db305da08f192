/*
 * Confirmation button handler that starts social-network login for the network held in
 * activity.snChoice and then dismisses the dialog.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;
import android.util.Log;

class SnAuthConfirmClickListener implements DialogInterface.OnClickListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     SnAuthConfirmClickListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (activity.debugLogging) Log.i(TAG, "[FB] Exit confirmed...");

        // snChoice is read only at click time, so it must be set before this dialog is shown.
        activity.startSnAuth(activity.snChoice);

        dialog.dismiss();
    }
}
