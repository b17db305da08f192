/*
 * Reports the outcome of a VK request to the user. Both callbacks log the raw response or error
 * only when the host activity's debugLogging flag is on, then show a long toast with the sent or
 * error message.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import net.valsarex.onlinegamewithbillingml.StringResourceIds;

/**
 * Handles the VK invite request (apps.sendRequest) and tells the user whether the invite was sent.
 */
class SendInviteListener extends VKRequest.VKRequestListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    /**
     * Host activity, used for its debugLogging flag and its long-toast helper.
     */
    final SocialNetworkActivity activity;

     SendInviteListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onComplete(VKResponse response) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onComplete]: " + response.responseString);
        // Any completed response counts as sent; its content is not checked.
        activity.showLongToastRes(StringResourceIds.sn_msg_message_sent);
    }

    @Override
    public void onError(VKError error) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onError]: " + error.toString());
        activity.showLongToastRes(StringResourceIds.sn_msg_message_error);
    }
}
