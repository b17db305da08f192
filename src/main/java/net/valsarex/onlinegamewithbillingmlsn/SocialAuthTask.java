/*
 * Sends a social-network access request to a remote API on a background thread and applies the
 * answer to the owning activity. onPreExecute takes a shared running flag, checks the URL,
 * preferences and network, shows a spinner and fills the parameters; only full success sets
 * requestStarted, without which doInBackground returns false at once. handleResult then stores the
 * signature or marks failure and lets the activity continue. Both the result and cancel paths
 * release the flag only if this task took it, and dismiss the dialog.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import net.valsarex.onlinegame.util.Util;
import net.valsarex.onlinegame.util.ValsarexAPI;
import net.valsarex.onlinegamewithbillingml.StringResourceIds;

/** Отложенная задача доступа пользователя из социальной сети */
class SocialAuthTask extends AsyncTask<Void, Void, Boolean>
{
	private static final String TAG = "WSK:OnlineGameActivity";

	final SocialNetworkActivity activity;
	ProgressDialog progressDialog;

	// API для авторизации/запроса доступа
	private ValsarexAPI  api;

	/**
	 * Set only at the end of a fully prepared onPreExecute; doInBackground and handleResult do
	 * nothing of substance without it, and handleResult relies on it to know that api was created.
	 */
	boolean requestStarted = false;
	/** Set when this task raised socialAuthRunning; only that task clears it. */
	boolean guardTaken = false;

	/**
	 * Starts empty on each run and, on success, takes the API's sig value, which is also copied to
	 * the activity.
	 */
	String signature;
	String versionKey;

	int retryLimit = 10;

	@Override
	protected  void onPostExecute(Boolean result) {
		handleResult(result);
	}
	@Override
	protected  void onCancelled(Boolean result) {
		handleCancel(result);
	}
	SocialAuthTask(SocialNetworkActivity parent)
	{
		activity = parent;
	}
	@Override
	protected void onPreExecute()
	{
		requestStarted = false;
		signature = "";
		// socialAuthRunning acts as a running guard; a second task started while one runs does no work,
		// returns false and leaves the guard to the running one.
		if (activity.socialAuthRunning) {
			if (activity.debugLogging) Log.i(TAG, "WARNING! {AsyncSocialAuth} task already running!");
			return;
		} else activity.socialAuthRunning = guardTaken = true;

		String ogapiUrl = activity.getString(StringResourceIds.ogapi_url);
		// Returning here keeps the guard taken but requestStarted false, so no request is made and
		// handleResult still releases the guard.
		if (activity.isNullOrEmpty(ogapiUrl) || activity.prefs==null)
		{
			if (activity.debugLogging) Log.i(TAG, "WARNING! Cant start {AsyncSocialAuth} task!");
			return;
		}

		// Example: version name 1.2 and code 12 give 1.2-12.
		versionKey = activity.appVersionName + "-" + activity.appVersionCode;

		// Without network nothing is prepared, so the background step returns false and
		// handleResult only drops the guard.
		if (!Util.checkNetwork(activity))
		{
			if (activity.debugLogging) Log.d(TAG, "{AsyncSocialAuth} - No network connectoin!");
		}
		else {
			// The dialog cannot be cancelled by the user; only handleResult or handleCancel
			// dismiss it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getString(StringResourceIds.dialog_preparing_message));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if (progressDialog != null) progressDialog.show();		

			api = new ValsarexAPI(activity.getApplicationContext());
			api.DEBUG = activity.debugLogging;
			// параметры API 
			api.setup(ogapiUrl, "snaccess", activity.snAccessSecret);
			api.action("access");
			api.set("user_id", activity.snUserId);
			api.set("token", activity.snToken);
			// The app value is picked by the activity from the configured app id and the pending
			// code, while sn_access sends the pending code itself.
			api.set("app", activity.pickSnParam(activity.getString(StringResourceIds.sn_app_id), activity.snPendingCode));
			api.set("sn_access", activity.snPendingCode);
			// параметры приложения
			api.set("package_name", activity.appPackageName);
			api.set("version_code", String.valueOf(activity.appVersionCode));
			api.set("version_name", activity.appVersionName);
			api.set("version_extra", activity.versionExtra);
			// параметры реферера
			api.set("referrer_channel", activity.referrerChannel);
			api.set("referrer_extra", activity.referrerExtra);
			api.set("referrer_url", activity.referrerUrl);
			// параметры системы
			api.set("os_type", "android");
			api.set("os_version", Build.VERSION.RELEASE);
			api.set("sdk", String.valueOf(Build.VERSION.SDK_INT));
			api.set("debug", (activity.debugLogging?"1":"0"));

			activity.showBrowserWait(true);
			// Marked last, after every parameter is set, so the background step only runs with a
			// fully configured api.
			requestStarted = true;
		}
	}
	@Override
	protected Boolean doInBackground(Void... urls) {

		if (!requestStarted)
		{
			if (activity.debugLogging) Log.d(TAG, "{AsyncSocialAuth} Background process not allowed!");
			return false;
		}
		else if (activity.debugLogging) Log.d(TAG, "{AsyncSocialAuth} OGAPI request...");

		// Runs off the UI thread; the outcome is read later on the UI thread through api.success,
		// api.error_code and api.get.
		api.request();

		// небольшая пауза после запроса
		try {
			// An interrupt only prints the stack trace, and the task still returns true.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	protected void handleResult(Boolean result) {
		if (activity.debugLogging) Log.d(TAG, "{AsyncSocialAuth} [onPostExecute]");

		// A finishing activity gets no updates, but the guard and dialog below are still handled.
		if (requestStarted && !activity.isFinishing())
		{
			// Запрос не прошёл на уровне HTTP
			if (!api.success && api.error_code==0)
			{
				// No success with error code 0 means the server set no error code, which is read
				// as an HTTP-level failure; a nonzero code goes to the last branch instead.
				if (activity.debugLogging) Log.d(TAG, "OGAPI request failed on HTTP-level!");
				activity.snAccessFailed = true;
				activity.continueSnAccess();
				activity.showLongToastRes(StringResourceIds.sn_access_error);
			}
			else if (api.error_code==0)
			{
				this.signature = api.get("sig");
				activity.snSig = this.signature;

				if (activity.debugLogging) Log.d(TAG, "Recievied signature="+this.signature);

				// The pending code becomes the confirmed access only once a signature arrives,
				// before the user is identified and the flow continues.
				activity.snAccess = activity.snPendingCode;
				activity.identifyUser();
				activity.continueSnAccess();
			}
			else {
				if (activity.debugLogging) Log.d(TAG, "OGAPI request failed! error_code="+api.error_code);
				activity.snAccessFailed = true;
				activity.continueSnAccess();
				activity.showLongToastRes(StringResourceIds.sn_access_error);
			}
		}
		
		// снимаем флаг выполнения задачи
		if (guardTaken) activity.socialAuthRunning = false;

		// прячем диалог
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				com.util.log.DebugLogger.logError(TAG, "Can't dismiss {dialogRequestWait}", e);
			}
			// Nulled after dismissing so the same dialog is not dismissed again.
			progressDialog = null;
		}

	}

	/**
	 * Cancel path: releases the guard and dialog as handleResult does, but changes no access state
	 * and does not continue the access flow.
	 */
	protected void handleCancel(Boolean result) {
		// снимаем флаг выполнения задачи
		if (guardTaken) activity.socialAuthRunning = false;
		// прячем диалог
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				com.util.log.DebugLogger.logError(TAG, "Can't dismiss {dialogRequestWait}", e);
			}
			progressDialog = null;
		}
		super.onCancelled();
	}
}
