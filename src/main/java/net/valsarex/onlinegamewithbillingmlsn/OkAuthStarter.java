/*
 * Runnable posted on the activity's UI handler to start OK login once conditions allow. While the
 * referrer is still awaited it reschedules itself. Otherwise it stops if social-network access is
 * disabled or snAccess is already non-zero, and only then calls startOkAuth.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

class OkAuthStarter implements Runnable {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     OkAuthStarter( SocialNetworkActivity host ) {
         activity = host;
    }
    
    @Override
    public void run() {

        if (activity.waitingForReferrer) {

            if (activity.debugLogging) Log.w(TAG, "{taskOKAuthOnStart} Waiting for app rererrer params...");
            // Re-posts okAuthRunnable every 500 ms until waitingForReferrer clears; there is no retry
            // limit.
            activity.uiHandler.postDelayed(activity.okAuthRunnable, 500L);
            return;
        }

        if (!activity.useSnAccess) {

            if (activity.debugLogging) Log.w(TAG, "{taskOKAuthOnStart} SN access not possible!");
            return;
        }

        // A non-zero snAccess means access is already set, so this check keeps login from being
        // started a second time.
        if (activity.snAccess != 0) {

            if (activity.debugLogging) Log.w(TAG, "{taskOKAuthOnStart} SN access already set: " + activity.snAccess);
            return;
        }

        if (activity.debugLogging) Log.i(TAG, "{taskOKAuthOnStart} Starting OK login!..");

        activity.startOkAuth();
    }
}
