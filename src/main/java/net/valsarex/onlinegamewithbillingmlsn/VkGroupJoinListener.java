package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Handles the VK join request; its result only selects the message shown by showJoinResult.
 */
class VkGroupJoinListener extends VKRequest.VKRequestListener {

    /**
     * Uses the activity's log tag, so VK request lines show up under the same log filter.
     */
    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     VkGroupJoinListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onComplete(VKResponse response) {

        // The raw response is logged only when debugLogging is set.
        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onComplete]: " + response.responseString);
        // A missing or non-1 "response" value counts as not joined.
        final boolean joined = (response.json.optInt("response") == 1);
        // Only the joined flag reaches the activity; the response itself is not passed on.
        activity.showJoinResult(joined);
    }

    @Override
    public void onError(VKError error) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onError]: " + error.toString());
        // A request error is shown the same way as "not joined".
        activity.showJoinResult(false);
    }

}
