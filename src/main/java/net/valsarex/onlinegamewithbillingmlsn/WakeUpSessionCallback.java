/*
 * Receives the result of VKSdk.wakeUpSession and only logs it: the login state (Pending,
 * LoggedOut, LoggedIn or Unknown) or the error is written to the log when debug logging is on, and
 * no activity state is changed.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/** Обратный вызов {VKSdk.wakeUpSession} */
class WakeUpSessionCallback implements VKCallback
{
	private static final String TAG = "WSK:OnlineGameActivity";

	final SocialNetworkActivity activity;

	WakeUpSessionCallback(SocialNetworkActivity parent)
	{
		activity = parent;
	}

	@Override
	public void onResult(Object res)
	{
		// The result is cast to VKSdk.LoginState without checking, so the SDK must deliver that
		// type.
		handleLoginState((VKSdk.LoginState) res);
	}

	public void handleLoginState(VKSdk.LoginState res)
	{
		switch(res) {
		case Pending:
			{
				if (activity.debugLogging) {
					Log.i(TAG, "{VKSdk.wakeUpSession} result=Pending");
				}
			}
			break;
		case LoggedOut:
			{
				if (activity.debugLogging) {
					Log.i(TAG, "{VKSdk.wakeUpSession} result=LoggedOut");
				}
			}
			break;
		case LoggedIn:
			{
				if (activity.debugLogging) {
					Log.i(TAG, "{VKSdk.wakeUpSession} result=LoggedIn");
				}
			}
			break;
		case Unknown:
			{
				if (activity.debugLogging) {
					Log.i(TAG, "{VKSdk.wakeUpSession} result=Unknown");
				}
			}
			break;
		}
	}

	@Override
	public void onError(VKError error)
	{
		if (activity.debugLogging) {
			Log.i(TAG, "{VKSdk.wakeUpSession} error=" + error.toString());
		}
	}
}
