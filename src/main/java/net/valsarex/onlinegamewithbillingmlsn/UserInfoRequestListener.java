/*
 * Handles the VK answer to a user-info request by taking the first user in the response array and
 * building a display label from first and last name. The label is put in the activity's account
 * name view, and if the activity has a photo view, the photo_100 image starts loading with a
 * listener that later sets it. Any exception while parsing or updating is logged; request errors
 * are only logged.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;

import org.json.JSONArray;

/** Прослушиватель запроса информации о пользователе */
class UserInfoRequestListener extends VKRequest.VKRequestListener 
{
	private static final String TAG = "WSK:OnlineGameActivity";

	final SocialNetworkActivity activity;

	UserInfoRequestListener(SocialNetworkActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void onComplete(VKResponse response) {
		if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onComplete]: " + response.responseString);
		try {
			JSONArray tmpJson = response.json.getJSONArray("response");
			VKApiUser tmpUser = new VKApiUser(tmpJson.getJSONObject(0));
			if (activity.debugLogging) Log.i(TAG, "User photo: "+tmpUser.photo_100);
			activity.userLabel = tmpUser.first_name;
			// Example: first name Ann with an empty last name gives Ann; if both are empty the
			// label becomes # followed by the user id.
			if (tmpUser.last_name.length()>0) activity.userLabel += " " + tmpUser.last_name;
			if (activity.userLabel.length()==0) activity.userLabel = "#" + activity.snUserId;
			if (activity.accountName!=null) activity.accountName.setText(activity.userLabel);
			if (activity.accountPhoto != null) {
				if (activity.debugLogging) Log.i(TAG, "Start loading user photo...");
				ImageLoader.getInstance().loadImage(tmpUser.photo_100, activity.imageOptions, new VkUserPhotoLoadListener(this));
			}
		} catch (Exception e) {
			com.util.log.DebugLogger.logError(TAG, "Can't get user info!", e);
		}
	}

	@Override
	public void onError(VKError error) {
		if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onError]: " + error.toString());
	}

}
