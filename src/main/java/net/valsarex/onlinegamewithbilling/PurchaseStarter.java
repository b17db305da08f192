/*
 * Identifies the player on the server before billing opens. onPreExecute gets a session from the
 * cookie pattern or the game user id, then either aborts to the main page or sets up an API client
 * and shows progress. doInBackground calls the "user" action and stores uid, promo, personal-promo
 * and log settings in this task's fields, writing oldUser straight onto the activity.
 * onPostExecute copies those fields into the activity and calls startPurchaseProcess, or falls
 * back when the lookup or uid failed. startProcess links the three steps, so an abort in
 * onPreExecute makes the later steps do nothing.
 */
package net.valsarex.onlinegamewithbilling;

import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valsarex.onlinegame.util.ValsarexAPI;

// ----------------------------------------------------------------------------------------

class PurchaseStarter extends AsyncTask<Void, Void, Boolean> {	
	
	final PurchaseActivity activity;
	
	private ValsarexAPI api;
	boolean startProcess = false;
	/**
	 * Taken from shouldUseAltChannel before the request; when true, the server's old-user flag is
	 * overridden to false.
	 */
	boolean disableOldUserMode = false;
	
	String session = "";
	
	String uid = "";
	
	String actionText = "";
	String actionNotify = "";
	String actionLast = "";
	String actionUrl = "";
	
	String personalText = "";
	String personalUrl = "";
	
	boolean logEnabled = false;
		
    PurchaseStarter(PurchaseActivity activity) {
    	this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		
		// Searching for session cookies
		if (activity.debugLogging) Log.d(activity.TAG, "{AsyncStartPurchase.onPreExecute}");

		// Cookies for the activity's internal URL; the regex group 1 of cookieSessionPattern is
		// searched in this string.
		String cookie = activity.cookieManager.getCookie(activity.internalUrl) + ";";
		String template = activity.cookieSessionPattern;
		Pattern pattern = Pattern.compile(template);
		Matcher m = pattern.matcher(cookie);
		// Keeps the last match. For "PHPSESSID=aa; PHPSESSID=bb;", the session is "bb".
		while (m.find()) {
			session = m.group(1);
		}
		
		if (activity.debugLogging) Log.i(activity.TAG, "template: " + template);
		if (activity.debugLogging) Log.i(activity.TAG, "cookie length: " + cookie.length());
		if (activity.debugLogging) Log.i(activity.TAG, "session found: " + !session.equals(""));
		
		if (activity.useGameUid) {
			
			// With useGameUid the game user id replaces the cookie value, even if a cookie session
			// was found.
			session = activity.getGameUserId();
			if (activity.debugLogging) Log.i(activity.TAG, "Using user ID as session: " + session);
			
		}
		
		// Session detected?
		if (session.equals("")) {
			activity.showLongToastRes(StringResources.toast_purchase_no_session);
			activity.openBrowserUrl(activity.mainUrl);
			return;
		}
		
		// Another wait process is pending, so this task returns without starting its own or
		// showing progress.
		if (activity.waitingProcess) {
			
			if (activity.debugLogging) Log.w(activity.TAG, "Already waiting for process! id=" + activity.waitingRequestId);
			return;
			
		}

		String valsarex_url = activity.valsarexUrl;
		String valsarex_project = activity.valsarexProjectId;

		// Paired with stopWaitProcess in onPostExecute.
		activity.startWaitProcess(20);
		
		// Cleared before the lookup so a failed attempt cannot reuse a previous user's extra or
		// session.
		activity.purchaseExtra = "";
		activity.purchaseSession = "";
		disableOldUserMode = activity.shouldUseAltChannel();

		api = new ValsarexAPI(activity.getApplicationContext());
		api.DEBUG = activity.debugLogging;
		api.setup(valsarex_url, valsarex_project, activity.valsarexSecret);
		startProcess = true;
		
		// Hidden again by hideLoadingProgress in PurchaseActivity.onActivityResult.
		activity.showLoadingProgress();
		
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {

		if (activity.debugLogging) Log.d(activity.TAG, "{AsyncStartPurchase.doInBackground} startProcess=" + startProcess);
		if (!startProcess) return false;

		api.action("user");
		api.set("session", session);
		api.request();
		
		// A failed request or a positive server error code both return false, which sends
		// onPostExecute to the fallback branch.
		if (!api.success) {
			
			return false;
			
		} else {
			
			if (api.error_code > 0) {
				
				return false;
				
			} else {
				
				uid = api.get("uid");
				if (activity.debugLogging) Log.i(activity.TAG, "=> UID: " + uid);
				
				// Promoaction settings
				actionText = api.get("action_text");
				actionNotify = api.get("action_notify");
				actionUrl = api.get("action_url");
				actionLast = api.get("action_last");

				if (activity.debugLogging) Log.i(activity.TAG, "=> Action text: " + actionText);
				if (activity.debugLogging) Log.i(activity.TAG, "=> Action notify: " + actionNotify);
				if (activity.debugLogging) Log.i(activity.TAG, "=> Action url: " + actionUrl);
				if (activity.debugLogging) Log.i(activity.TAG, "=> Action last: " + actionLast);

				// Personal promoaction settings
				personalText = api.get("personal_promo_text");
				personalUrl = api.get("personal_promo_url");

				if (activity.debugLogging) Log.i(activity.TAG, "=> Personal text: " + personalText);
				if (activity.debugLogging) Log.i(activity.TAG, "=> Personal url: " + personalUrl);

				// Logging enabled
				logEnabled = api.get("log").equals("1");
				if (activity.debugLogging) Log.i(activity.TAG, "=> Log enabled: " + logEnabled);
				
				// Old user info
				activity.oldUser = api.get("old").equals("1");
				if (activity.debugLogging) Log.i(activity.TAG, "=> Old user: " + activity.oldUser);
				
				if (disableOldUserMode) {

					if (activity.debugLogging) Log.w(activity.TAG, "WARNING: Disabling old user mode! (for social network access)");
					
					// Forced off after reading, so otherPaymentsAllowed returns false for this
					// user in builds that are not server-side.
					activity.oldUser = false;
					
				}
				
				return true;
				
			}
			
		}
		
	}

	@Override
	protected void onPostExecute(Boolean response) {

		if (activity.debugLogging) Log.d(activity.TAG, "{AsyncStartPurchase.onPostExecute} res=" + response);
		// onPreExecute already handled the outcome (no session, or a process already waiting).
		if (!startProcess) return;
		
		// When finishing, the method returns before stopWaitProcess and before any copy or
		// navigation.
		if (activity.isFinishing()) return;
		
		activity.stopWaitProcess();
		
		if (!response) {
			
			if (activity.debugLogging) Log.d(activity.TAG, "**** Identification process failed!");
			// Show the no-session toast only when no other-payments page was opened.
			if (!activity.openOtherPayments()) {
				activity.showLongToastRes(StringResources.toast_purchase_no_session);
			}

		} else {
			
			// An empty uid and "0" both count as no user.
			if (!uid.equals("") && !uid.equals("0")) {
				
				// Save purchase extra
				activity.purchaseExtra = uid + "##" + activity.getPurchaseChannel() + "##" + activity.referrerExtra;
				activity.purchaseSession = session;
	    		activity.actionText = actionText;
	    		activity.actionNotify = actionNotify;
	    		activity.actionUrl = actionUrl;
	    		activity.actionLast = actionLast;

	    		activity.logEnabled = logEnabled;
	    		activity.personalText = personalText;
	    		activity.personalUrl = personalUrl;
	    		
	    		if (actionText.equals("")) {
	    			
	    		}
	    		
	    		// Could start purchase process
        		activity.startPurchaseProcess();
				
			} else {
				
				if (activity.debugLogging) Log.d(activity.TAG, "User undefined! Purchase process cancelled!");
				activity.showLongToastRes(StringResources.toast_purchase_no_session);
				activity.openBrowserUrl(activity.mainUrl);
				
			}

		}
		
	}
	
}
