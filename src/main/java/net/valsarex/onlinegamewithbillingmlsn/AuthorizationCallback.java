/*
 * Receives the outcome of a VK login and passes it to the owning activity: a successful result is
 * cast to an access token whose user id and token string are registered. An error marks social
 * access as failed and shows a toast that tells a cancelled login apart from any other error.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.api.VKError;

import net.valsarex.onlinegamewithbillingml.StringResourceIds;

/** Обратный вызов авторизации VK */
class AuthorizationCallback  implements VKCallback
{
	private static final String TAG = "WSK:OnlineGameActivity";

	final SocialNetworkActivity activity;

	AuthorizationCallback(SocialNetworkActivity parent)
	{
		activity = parent;
	}

	@Override
	public void onResult(Object res)
	{
		// Casts without checking, so the SDK must pass a VKAccessToken here.
		onAuthorized((VKAccessToken) res);
	}

	public void onAuthorized(VKAccessToken token)
	{
        // Авторизация прошла успешно
		if (activity.debugLogging) {
			Log.i(TAG, "Successful VK authorization! userId=" + token.userId);
		}
		activity.registerSnAccess(1, token.userId, token.accessToken);
	}

	@Override
	public void onError(VKError error)
	{
		activity.snAccessFailed = true;
		if (activity.debugLogging) {
			Log.i(TAG, "Error VK authorization! [" + error.errorCode + "] " + error.errorMessage + " / " + error.errorReason);
		}

		if (error != null && error.errorCode == VKError.VK_CANCELED) {
			activity.showLongToastRes(StringResourceIds.toast_sn_login_cancelled);
		} else {
			activity.showLongToastRes(StringResourceIds.toast_sn_login_error);
		}
	}
}
