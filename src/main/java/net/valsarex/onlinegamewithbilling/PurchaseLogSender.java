/*
 * Sends the queued activity.pendingLog to the server's "log" action together with app, referrer,
 * OS, device and locale details. onPreExecute runs on the UI thread, checks the sendingLog guard,
 * the settings and the network, and builds the request. doInBackground only performs it when
 * startProcess was set. onPostExecute clears the log on success or on a server error code,
 * schedules sendLogTask again after 60 seconds on an error code of 0, and lowers sendingLog.
 */
package net.valsarex.onlinegamewithbilling;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import net.valsarex.onlinegame.util.Util;
import net.valsarex.onlinegame.util.ValsarexAPI;

class PurchaseLogSender extends AsyncTask<Void, Void, Boolean> {
	
	final PurchaseActivity activity;
	
	private ValsarexAPI api;
	/**
	 * Stays false unless the request was fully built, which makes the background and post steps
	 * skip work.
	 */
	boolean startProcess = false;
		
    PurchaseLogSender(PurchaseActivity activity) {
    	this.activity = activity;
	}

	@Override
	protected void onPreExecute() {

		if (activity.sendingLog) return;
		activity.sendingLog = true;

		String valsarex_url = activity.getString(StringResources.valsarex_url);
		String valsarex_project = activity.getString(StringResources.valsarex_project_id);
		
		// A missing URL, project id or log leaves startProcess false; onPostExecute then only
		// lowers sendingLog.
		if (activity.isNullOrEmpty(valsarex_url) || activity.isNullOrEmpty(valsarex_project) || activity.isNullOrEmpty(activity.pendingLog)) {
			return;
		}
		
		// Without a network, the shared task is reposted for 1000 * 60 = 60000 ms later; this
		// sender itself then does nothing.
		if (!Util.checkNetwork(activity)) {
			
			if (activity.debugLogging) Log.d(activity.TAG, "[taskSendPurchaseLog] No network connectoin!");
			// Launch after 1m delay (60s)
			activity.uiHandler.postDelayed(activity.sendLogTask, 1000 * 60);
		
		} else {
			
			api = new ValsarexAPI(activity.getApplicationContext());
			api.DEBUG = activity.debugLogging;
			api.setup(valsarex_url, valsarex_project, activity.valsarexSecret);
			
			Configuration config = activity.getResources().getConfiguration();
			// Country and language come from the current configuration locale, e.g. "US" and "en".
			String country = config.locale.getCountry();
			String lang = config.locale.getLanguage();

			api.action("log");

			api.set("package_name", activity.appPackageName);
			api.set("version_code", String.valueOf(activity.appVersionCode));
			api.set("version_name", activity.appVersionName);
			api.set("version_extra", activity.versionExtra);
			
			api.set("referrer_channel", activity.getPurchaseChannel());
			api.set("referrer_extra", activity.referrerExtra);
			api.set("referrer_url", activity.referrerUrl);
			
			api.set("os_type", "android");
			api.set("os_version", android.os.Build.VERSION.RELEASE);
			api.set("sdk", String.valueOf(android.os.Build.VERSION.SDK_INT));
			
			api.set("brand", Build.BRAND);
			api.set("model", Build.MODEL);
			api.set("country", country);
			api.set("lang", lang);

			api.set("log", activity.pendingLog);
			api.set("debug", activity.debugLogging ? "1" : "0");
			startProcess = true;
			
		}
		
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		// Nothing was built in onPreExecute, so no request is made.
		if (!startProcess) return false;
		
		api.request();
		
		return true;
		
	}

	@Override
	protected void onPostExecute(Boolean response) {

		if (!startProcess) {
			activity.sendingLog = false;
			return;
		}

		// If the activity is closing, the log is left untouched and no retry is scheduled.
		if (activity.isFinishing()) {
			activity.sendingLog = false;
			return;
		}
		
		if (!api.success) {
			
			// A non-zero server error code drops the log for good; a failure with error code 0
			// keeps it and retries in 60 seconds.
			if (api.error_code != 0) {
				
				activity.pendingLog = "";
				
			} else {
				
				// Launch after 1m delay (60s)
				activity.uiHandler.postDelayed(activity.sendLogTask, 1000 * 60);
				
			}
			
		} else {
			
			activity.pendingLog = "";

		}
		activity.sendingLog = false;
		
	}
	
}
