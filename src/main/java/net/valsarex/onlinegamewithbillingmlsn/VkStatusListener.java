package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Handles a VK membership check whose result only selects the message shown by showJoinFailure.
 */
class VkStatusListener extends VKRequest.VKRequestListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     VkStatusListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onComplete(VKResponse response) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onComplete]: " + response.responseString);
        // A missing or non-1 "response" value counts as not a member.
        final boolean memberFlag = (response.json.optInt("response") == 1);
        activity.showJoinFailure(memberFlag);
    }

    @Override
    public void onError(VKError error) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onError]: " + error.toString());
        // A request error is shown the same way as "not a member".
        activity.showJoinFailure(false);
    }

}
