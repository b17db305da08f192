/*
 * VK token tracker that opens tokenActivityClass whenever the access token changes. It passes the
 * new token, or "invalidated" when the token was cleared, in the vk_access_token extra.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.Intent;
import android.util.Log;

import com.util.log.DebugLogger;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;

class VkTokenListener extends VKAccessTokenTracker {
	final GlobalApplicationSN application;
	VkTokenListener(GlobalApplicationSN application) {
		this.application=application;
	}

	@Override
	public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
		if (newToken == null) {
			if (application.debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "VK AccessToken invalidated!");
			Intent intent = new Intent(application, GlobalApplicationSN.tokenActivityClass);
			// NEW_TASK is required to start an activity from the application context, and
			// CLEAR_TOP closes activities above an existing instance rather than stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("vk_access_token", "invalidated");
			// A failed start is logged and the change is otherwise ignored.
			try {
				application.startActivity(intent);
			} catch (Exception e) {
				DebugLogger.logError("WSK:OnlineGameApplicationSN", "Can't start activity intent!", e);
			}
		} else {
			if (application.debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "VK AccessToken changed to new!");
			Intent intent = new Intent(application, GlobalApplicationSN.tokenActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("vk_access_token", newToken.accessToken);
			try {
				application.startActivity(intent);
			} catch (Exception e) {
				DebugLogger.logError("WSK:OnlineGameApplicationSN", "Can't start activity intent!", e);
			}
		}
	}
}
