/*
 * Handles the VK group membership check. On completion it stores in activity.alreadyMember whether
 * the reply's response value is 1, then calls joinGroupOrDialog with true and that flag. On a
 * request error it calls joinGroupOrDialog(false, false) and leaves alreadyMember unchanged.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

class VkGroupMemberListener extends VKRequest.VKRequestListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     VkGroupMemberListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onComplete(VKResponse response) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onComplete]: " + response.responseString);

        // optInt returns 0 for a missing field, so such a reply counts as not a member.
        activity.alreadyMember = response.json.optInt("response") == 1;

        activity.joinGroupOrDialog(true, activity.alreadyMember);
    }

    @Override
    public void onError(VKError error) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onError]: " + error.toString());

        activity.joinGroupOrDialog(false, false);
    }
}
