/*
 * Generic OK SDK listener that reports the outcome to the user as a long toast: the full JSON on
 * success, or the error text on failure.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import org.json.JSONObject;

class OkResultCallback implements ru.ok.android.sdk.OkListener {

    final SocialNetworkActivity activity;

     OkResultCallback(SocialNetworkActivity host) {

        activity = host;
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {

        activity.showLongToast("Result: " + jsonObject.toString());
    }

    @Override
    public void onError(String s) {

        activity.showLongToast(String.format("Errors: %s", s));
    }


}
