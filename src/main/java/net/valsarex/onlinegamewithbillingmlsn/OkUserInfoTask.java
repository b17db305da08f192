/*
 * Fetches the current OK user's profile off the UI thread and shows it in the activity.
 * doInBackground calls users.getCurrentUser for email, name and two picture fields, and returns
 * the raw reply, or null if the call throws. onPostExecute passes the reply to handleUserInfo,
 * which parses the JSON and puts the name in userLabel and the account label. It then starts
 * loading the pic50x50 avatar through ImageLoader, with an OkUserPhotoLoadListener that sets the
 * image when the load completes.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class OkUserInfoTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     protected OkUserInfoTask( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    protected void onPreExecute() {

        if (activity.debugLogging) Log.i(TAG, "[OK] Request for current user identification...");
    }

    @Override
    protected String doInBackground(Void... voids) {

        // Stays null when the request throws, and handleUserInfo then does nothing.
        String res = null;

        try {

            if (activity.debugLogging) Log.i(TAG, "[OK] API request...");

            Map<String, String> params = new HashMap<String, String>();
            params.put("fields", "email,name,pic_1,pic50x50");

            res = activity.okSdk.request("users.getCurrentUser", params, ru.ok.android.sdk.OkRequestMode.DEFAULT);

        } catch (Exception e) {

            com.util.log.DebugLogger.logError(TAG, "[OK] Failed to get current user info!", e);
        }

        return res;
    }

    @Override
    protected void onPostExecute(String result) {

        handleUserInfo(result);
    }

    protected void handleUserInfo(String result) {

        if (result != null) {

            if (activity.debugLogging) Log.i(TAG, "[OK] Current user info: " + result);

            try {

                JSONObject json = new JSONObject(result);

                // A reply carrying error_msg is only logged and leaves the screen unchanged.
                if (json.has("error_msg")) {

                    String errMsg = json.optString("error_msg");
                    if (activity.debugLogging) Log.i(TAG, "[OK] Request error: " + errMsg);

                } else {  // User OK identification success

                    // Update screen elements (name and avatar image), start loading image

                    activity.userLabel = json.optString("name");
                    if (activity.debugLogging) Log.i(TAG, "[OK] User name: " + activity.userLabel);

                    // The label and photo views may be null, so each one is checked before use.
                    if (activity.accountName != null) activity.accountName.setText(activity.userLabel);

                    String userPhotoUrl = json.optString("pic50x50");

                    // Start image loading...

                    if (activity.accountPhoto != null && !userPhotoUrl.equals("")) {

                        if (activity.debugLogging) Log.i(TAG, "Start loading user photo...");
                        // The listener receives this task so it can reach the activity; the photo
                        // is applied later, in onLoadingComplete.
                        ImageLoader.getInstance().loadImage(userPhotoUrl, activity.imageOptions, new OkUserPhotoLoadListener(this));
                    }
                }

            } catch (Exception e) {

                com.util.log.DebugLogger.logError(TAG, "Trouble accessing json!", e);
            }
        }
    }
}
