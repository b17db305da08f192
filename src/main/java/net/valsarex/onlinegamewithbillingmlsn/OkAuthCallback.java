/*
 * Receives the result of OK login. On success it reads the access token and session secret from
 * the JSON and stores the secret on the activity. It then hands the token to the activity's UI
 * handler as message 202, with the token in a Bundle under "access_token", so the handler can go
 * on to get the user ID. An empty token or an SDK error marks social-network access as failed and
 * shows a long toast built from the sn_auth_error format string.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import net.valsarex.onlinegamewithbillingml.StringResourceIds;

import org.json.JSONObject;

class OkAuthCallback implements ru.ok.android.sdk.OkListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     OkAuthCallback(SocialNetworkActivity host) {

        activity = host;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        // Извлекаем полученные данные

        String token = "";

        try {

            // optString returns an empty string for a missing key, so a reply without a token
            // reaches the else branch below instead of throwing.
            token = jsonObject.optString("access_token");
            activity.okSessionSecret = jsonObject.optString("session_secret_key");

            if (activity.debugLogging) Log.i(TAG, "Successful OK authorization! Token=[***" +
                    "] Key=[***" +
                    "] userId=" + "?");

        } catch (Exception e) {

            com.util.log.DebugLogger.logError(TAG, "Trouble accessing json!", e);
        }

        if (!token.equals("")) {

            // Начинаем получение идентификатора пользователя

            if (activity.debugLogging) Log.i(TAG, "Trying to get UserID for authorization...");

            // Without a handler the token is dropped: no message is sent and snAccessFailed is not
            // set.
            if (activity.uiHandler != null) {

                Message message = new Message();

                // Заполняем message и Bundle данными для обработчика

                message.what = 202;
                Bundle bundle = new Bundle();
                bundle.putString("access_token", token);
                message.setData(bundle);

                // Отправляем сообщение

                boolean send = activity.uiHandler.sendMessage(message);

                if (activity.debugLogging) Log.i(TAG, "Message sent: " + send);
            }

        } else {

            activity.snAccessFailed = true;
            if (activity.debugLogging) Log.w(TAG, "ERROR: OK authorization success, but internal problem!");

            // The internal-error text fills the placeholder of the sn_auth_error format, just as
            // the SDK's error text does in onError.
            activity.showLongToast(String.format(activity.getString(StringResourceIds.sn_auth_error),
                                activity.getString(StringResourceIds.sn_auth_internal_error)));
        }
    }

    @Override
    public void onError(String s) {

        activity.snAccessFailed = true;
        if (activity.debugLogging)
            Log.w(TAG, "ERROR: OK authorization failed! [" + s + "]");

        activity.showLongToast(String.format(activity.getString(StringResourceIds.sn_auth_error),s));
    }
}
