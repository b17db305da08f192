package net.valsarex.onlinegame;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Shows a spinner and polls the "referrer_channel" preference every 500 ms, for at most
 * defaultAutoPagesCount steps, then continues startup.
 */
class WaitReferrerTask extends AsyncTask<Void, Void, Boolean> {

	final ValsarexOnlineGameActivity activity;
	ProgressDialog progressDialog;
	boolean started = false;
	int maxWaitSteps = ValsarexOnlineGameActivity.defaultAutoPagesCount;
	int stepDelay = 500;
	
	WaitReferrerTask(ValsarexOnlineGameActivity activity) {
		this.activity = activity;
	}
	
	/* Prepare play */
	@Override
	protected void onPreExecute() {
		if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "{AsyncWaitReferrerParams.onPreExecute} Preparing...");
		
		// waitingForReferrer stops a second task from running the wait at once; a task started
		// while it is set skips the wait.
		if (!activity.waitingForReferrer) {
			activity.waitingForReferrer = true;
			
		    if (progressDialog == null) {
				if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "{AsyncWaitReferrerParams.onPreExecute} Opening dialog...");
		    	progressDialog = new ProgressDialog(activity);
				String msg = activity.getString(StringIds.dialog_preparing_message);
		    	progressDialog.setMessage(msg);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMax(maxWaitSteps);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
		    }
		    
		    if (progressDialog != null) progressDialog.show();
			
		    started = true;
		}
	}

	/* Wait while referrer params is fetching in another async task */
	@Override
	protected Boolean doInBackground(Void... voids) {
		if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "Async waiting for referrer params...");
		
		if (!started) return false;
		
		int step = 0;
		while (step < maxWaitSteps) {
			
			try {
				Thread.sleep(stepDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			
			step++;
			
		    if (progressDialog != null) progressDialog.setProgress(step);
		    
		    if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "Wait step: " + step);
		    
		    // Stops early once a nonempty channel is saved or the wait is interrupted; otherwise it
		    // waits out all steps.
		    String referrerChannel = activity.prefs.getString("referrer_channel", "");
		    if (referrerChannel.equals("")) continue;

		    if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "Channel found: " + referrerChannel);
		    
		    break;
		}
		
	    if (progressDialog != null) progressDialog.setProgress(maxWaitSteps);
	    
		return true;
	}

	/* Continue start after waiting */
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs even when the wait timed out or was skipped, so startup always goes on.
		activity.processReferrerAfterWait();
		activity.waitingForReferrer = false;
		
		/* Show browser */
		activity.scheduleStartPage();

		/* Play now if requested */
		if (activity.playOnStart) {
			activity.mainMenuPlayClick(null);
		}

		/* Activate deferred process again after 1 sec! */
		activity.uiHandler.postDelayed(activity.registerAppRunnable, 1000L);
		
	    if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
	    }
	}

	/* Unlock progress bar for new play */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (activity.waitingForReferrer) {
			// Only runs cleanup when a wait is pending, so the startup steps are not repeated.
			onPostExecute(false);
		}
	}

}
