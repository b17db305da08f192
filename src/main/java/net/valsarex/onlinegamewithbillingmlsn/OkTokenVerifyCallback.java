/*
 * Handles OK's check of previously saved tokens. On success it overwrites the activity's token and
 * session secret with the values in the reply; on error it calls switchOffSn.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import org.json.JSONObject;

class OkTokenVerifyCallback implements ru.ok.android.sdk.OkListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     OkTokenVerifyCallback(SocialNetworkActivity host) {

        activity = host;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        if (activity.debugLogging) Log.i(TAG, "OK tokens verified!");

        // Save the verified tokens

        try {

            // optString gives an empty string for a missing key, so a reply without these fields
            // blanks the stored values instead of keeping the old ones.
            activity.snToken = jsonObject.optString("access_token");
            activity.okSessionSecret = jsonObject.optString("session_secret_key");

            if (activity.debugLogging) Log.i(TAG, "Successful OK token validation! Token=[***" +
                    "] Key=[***" +
                    "] userId=" + "?");

        } catch (Exception e) {

            com.util.log.DebugLogger.logError(TAG, "Trouble accessing json!", e);
        }
    }

    @Override
    public void onError(String s) {

        if (activity.debugLogging) Log.w(TAG, "WARNING: OK tokens are wrong! Error: " + s);
        activity.switchOffSn();
    }
}
