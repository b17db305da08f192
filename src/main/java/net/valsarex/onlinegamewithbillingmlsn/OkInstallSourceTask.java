/*
 * Background task that asks the OK SDK, through the unsigned sdk.getInstallSource request, whether
 * the app was installed through OK. doInBackground builds the adv_id parameter, sends the request
 * and parses the reply as an int. onPostExecute passes that int on the UI thread to
 * handleInstallSource, which treats any positive value as an install from OK.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.os.AsyncTask;
import android.util.Log;

import java.util.EnumSet;
import java.util.HashMap;

class OkInstallSourceTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     OkInstallSourceTask(SocialNetworkActivity host) {

        super();
        activity = host;
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        HashMap<String, String> params = new HashMap<String, String>();

        // Добавляем ADVID

        String adv_id = "";

        // If getting adv_id throws, the request is still sent, with adv_id at its initial value.
        try {

            adv_id = ru.ok.android.sdk.a.b.a(activity);

            if (activity.debugLogging) Log.i(TAG, "{okCheckIfInstallationSource} adv_id = " + adv_id);

        } catch (Exception e) {

            com.util.log.DebugLogger.logError(TAG, "{okCheckIfInstallationSource} Can't prepare OK adv_id", e);
        }

        params.put("adv_id", adv_id);

        // Now execute the request

        int res = -1;

        // res starts at -1, so a failed request or a non-numeric reply (parseInt throws
        // NumberFormatException) reaches handleInstallSource as -1 and counts as not from OK.
        try {

            final String resultStr = activity.okSdk.request("sdk.getInstallSource",
                    params, EnumSet.of(ru.ok.android.sdk.OkRequestMode.UNSIGNED));

            // Prepare result int value

            res = Integer.parseInt(resultStr);

        } catch (Exception e) {

            com.util.log.DebugLogger.logError(TAG, "{okCheckIfInstallationSource} Can't parse result!", e);
        }

        if (activity.debugLogging) Log.i(TAG, "{okCheckIfInstallationSource} result = " + res);

        return res;
    }

    @Override
    protected void onPostExecute(Integer integer) {

        handleInstallSource(integer);
    }

    protected void handleInstallSource(Integer result) {

        // Zero and negative results, including the -1 failure value, take the else branch and are
        // only logged.
        if (result > 0) {

            if (activity.debugLogging) Log.i(TAG, "{okCheckIfInstallationSource} Application installation caused by OK app!");

            activity.showLongToast("TODO: handler.postDelayed(taskOKAuthOnStart, DELAY_OK_AUTH);");

        } else {

            if (activity.debugLogging) Log.i(TAG, "{okCheckIfInstallationSource} Application is not  caused by OK app!");
        }
    }
}
