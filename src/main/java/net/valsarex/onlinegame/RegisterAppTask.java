package net.valsarex.onlinegame;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import net.valsarex.onlinegame.util.Util;
import net.valsarex.onlinegame.util.ValsarexAPI;

/**
 * Reports install or update to the server once per version name and code pair, and stores that
 * pair under "regapp" when it succeeds.
 */
class RegisterAppTask extends AsyncTask<Void, Void, Boolean> {
	
	final ValsarexOnlineGameActivity activity;
	String registeredVersion;
	boolean prepared = false;
	/** Set when this task took the registration lock; only that task clears it. */
	boolean lockTaken = false;
	private ValsarexAPI api;
	
	RegisterAppTask(ValsarexOnlineGameActivity activity) {
		this.activity = activity;
	}
	
	/* Prepare app registration params */
	@Override
	protected void onPreExecute() {
		prepared = false;
		
		// Every early return leaves prepared false, so doInBackground does nothing and
		// onPostExecute only clears registrationRunning if this task took it.
		if (!activity.appRegistrationEnabled) {
			if (activity.debugLogging) Log.w("WSK:OnlineGameActivity", "App registration disabled!");
			return;
		}
		
		/* Skip if a registration is already running */
		if (activity.registrationRunning) return;
		// Returns after this point leave the lock set until onPostExecute or onCancelled clears
		// it.
		activity.registrationRunning = true;
		lockTaken = true;
		
		/* Checking app registration params */
		String apiUrl = activity.getString(StringIds.valsarex_url);
		String projectId = activity.getString(StringIds.valsarex_regapp_project_id);
		if (activity.isNullOrEmpty(apiUrl)) return;
		if (activity.isNullOrEmpty(projectId)) return;
		if (activity.prefs == null) return;
		
		/* Prepare current app version */
		registeredVersion = activity.appVersionName + "-" + activity.appVersionCode;
		/* Read previous saved version of app */
		String savedVersion = activity.prefs.getString("regapp", "");
		
		/* Check if required app is already registered */
		if (registeredVersion.equals(savedVersion)) {
			if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "No need to register app!");
			return;
		}
		
		/* Check network connection */
		if (!Util.checkNetwork(activity)) {
   		 	if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[AsyncRegApp] No network connectoin!");
   		 	/* Try again after delay! */
			activity.uiHandler.postDelayed(activity.registerAppRunnable, 120000L);
			return;
		}
		
		/* Init API */
		api = new ValsarexAPI(activity.getApplicationContext());
		api.DEBUG = activity.debugLogging;
		api.setup(apiUrl, projectId, activity.registerAppSecret);
		/* Action as install or update */
		String action = "install";
		// A stored version means an earlier registration, so the action becomes "update".
		if (!savedVersion.equals("")) {
			action = "update";
		}
		/* Get some data from resources and params */
		String countryCode = activity.getResources().getConfiguration().locale.getCountry();
		String langCode = activity.getResources().getConfiguration().locale.getLanguage();
		int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = activity.getResources().getDisplayMetrics().heightPixels;
		String screenSize = displayWidth+"x"+displayHeight;
		int densityCode = activity.getResources().getDisplayMetrics().densityDpi;
		String density;
		switch (densityCode) {
		case DisplayMetrics.DENSITY_LOW:
			density = "LDPI";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = "MDPI";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = "HDPI";
			break;
		default:
			// Densities other than the three named give e.g. "DPI-320".
			density = "DPI-" + densityCode;
			break;
		}
		/* Add other params */
		api.action(action);
		api.set("package_name", activity.appPackageName);
		api.set("version_code", String.valueOf(activity.appVersionCode));
		api.set("version_name", activity.appVersionName);
		api.set("version_extra", activity.versionExtra);
		api.set("referrer_channel", activity.getReferrerChannel());
		api.set("referrer_extra", activity.referrerExtra);
		api.set("referrer_url", activity.referrerUrl);
		api.set("os_type", "android");
		api.set("os_version", Build.VERSION.RELEASE);
		api.set("sdk", String.valueOf(Build.VERSION.SDK_INT));
		api.set("brand", Build.BRAND);
		api.set("model", Build.MODEL);
		api.set("country", countryCode);
		api.set("lang", langCode);
		api.set("screen", screenSize);
		api.set("density", density);
		api.set("billing", activity.billingProvider);
		api.set("debug", activity.debugLogging ? "1" : "0");
		
		
		/* All is ready! */
		prepared = true;
	}

	/* Register app on server in background */
	@Override
	protected Boolean doInBackground(Void... voids) {
		if (!prepared) return false;
		/* Perform request! */
		api.request();
		return true;
	}

	/* Check response from server */
	@Override
	protected void onPostExecute(Boolean result) {
		if (prepared && !activity.isFinishing()) {
	    	// A failure with error code 0 is taken as a network problem and retried; any other
	    	// result, failure with a nonzero code included, saves the version so it is not sent
	    	// again.
	    	if (!api.success && api.error_code == 0) {
	    		/* Activate deferred process only in network functions problem case! */
	    		activity.uiHandler.postDelayed(activity.registerAppRunnable, 120000L);  
	    	}
	    	else {
	    		/* Save current registered version */
	    		if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "Saving current registerd version: " + registeredVersion);
	    		
				try {
					SharedPreferences.Editor editor = activity.prefs.edit();
					editor.putString("regapp", registeredVersion);
					activity.commitEditor(editor);
				} catch (Exception e) {
					Log.d("WSK:OnlineGameActivity", "***** [7] Exception occured: " + e.getMessage());
				}
				
	    	}
		}
		// Runs on every path of the task that took the lock, so a finished registration never
		// leaves the lock set, and a skipped one doesn't unlock a running one.
		if (lockTaken) activity.registrationRunning = false;
	}

	/* Release the lock in cancelled mode */
	@Override
	protected void onCancelled(Boolean result) {
		if (lockTaken) activity.registrationRunning = false;
		super.onCancelled();
	}

}
