/*
 * Runs the activity's markCancelled off the main thread, then either consumes the pending purchase
 * or ends the activity. onPreExecute uses the activity's notifying flag to skip overlapping runs
 * and records whether a pending purchase exists; the background step calls markCancelled only in
 * that case and keeps its response string. onNotifyFinished starts consumption if closing has
 * become true, and leaves the progress indicator to ConsumeFinishedListener; otherwise it finishes
 * with 10003. Both the finished and cancelled paths clear notifying.
 */
package net.prisavia;

import android.os.AsyncTask;
import android.util.Log;

/** ****************************************************************************************************************************
 * Notifies about the pending purchase in the background and then consumes it.
 */
class NotifyTask extends AsyncTask
{
	//--------------------------------------------------------------------------
	final PurchaseActivity activity;
	boolean hasPurchase = false;
	String notifyResponse = "";
	
	//--------------------------------------------------------------------------
	NotifyTask(PurchaseActivity activity)
	{
		this.activity = activity;
	}
	
	//--------------------------------------------------------------------------
	@Override
	protected void onPreExecute()
	{
		// A task started while another is notifying returns with hasPurchase still false, so its
		// background step does nothing.
		if (activity.notifying)
		{
			if (activity.debug) Log.d("PA:PurchaseActivity", "*** WARNING: Notify still in progress!");
			activity.addLog("Notify still in progress!");
			return;
		}
		activity.notifying = true;
		
		if (activity.pendingPurchase == null)
		{
			if (activity.debug) Log.d("PA:PurchaseActivity", "*** WARNING: Notify purchase is NULL!");
			activity.addLog("Notify purchase is NULL!");
			return;
		}
		hasPurchase = true;
		// closing is reset here, so the consume path in onNotifyFinished is taken only if closing
		// becomes true after this point.
		activity.closing = false;
	}
	
	//--------------------------------------------------------------------------
	protected Boolean notifyInBackground(Void... params)
	{
		// The Boolean returned is not read by onNotifyFinished, which branches on hasPurchase
		// instead.
		if (!hasPurchase) return false;
		
		notifyResponse = activity.markCancelled();
		return true;
	}
	
	//--------------------------------------------------------------------------
	protected void onNotifyFinished(Boolean result)
	{
		boolean dismissProgress = true;	// consumption dismisses the progress itself
		if (hasPurchase)
		{
			// closing still false counts as a failed notify. Any non-empty markCancelled response
			// is shown, then the generic error toast, and the activity finishes with 10003.
			if (activity.closing)
			{
				// If pendingPurchase was cleared in the meantime, nothing is consumed and the
				// activity is not finished here; only the progress is dismissed below.
				if (activity.pendingPurchase != null)
				{
					if ((activity.iabHelper == null) || (activity.iabHelper.isSetupDone() == false))
					{
						if (activity.debug) Log.w("PA:PurchaseActivity", "WARNING: Consumption canceled because mHelper is null/disposed/notsetuped!");
						activity.addLog("WARNING: Consumption canceled because mHelper is null/disposed/notsetuped!");
						activity.showToast(StringResources.pa_notify_error);
						activity.finishWithResult(10003);
						activity.finish();
					}
					else
					{
						if (activity.iabHelper.isAsyncInProgress() == false)
						{
							if (activity.debug) Log.d("PA:PurchaseActivity", "Starting consumption...");
							activity.addLog("Starting consumption...");
							activity.iabHelper.consumeAsync(activity.pendingPurchase, activity.consumeListener);
							dismissProgress = false;
						}
						else
						{
							if (activity.debug) Log.w("PA:PurchaseActivity", "WARNING: Consumption canceled because mHelper is busy!");
							activity.addLog("WARNING: Consumption canceled because mHelper is busy!");
							activity.showToast(StringResources.pa_notify_error);
							activity.finishWithResult(10003);
							activity.finish();
						}
					}
				}
			}
			else
			{
				if (!notifyResponse.equals(""))
				{
					activity.showToast(notifyResponse);
				}
				if (activity.debug) Log.e("PA:PurchaseActivity", "**** Notify finished with error!");
				activity.showToast(StringResources.pa_notify_error);
				activity.addLog("Notify unsuccessful!");
				activity.finishWithResult(10003);
				activity.finish();
			}
		}
		if (dismissProgress)
		{
			activity.dismissProgress();
		}
		// Cleared on every finished run, including the consume path; consumeAsync has already been
		// handed the purchase object.
		activity.pendingPurchase = null;
		activity.notifying = false;
	}
	
	//--------------------------------------------------------------------------
	protected void onNotifyCancelled(Boolean result)
	{
		// Cancellation skips consumption and leaves pendingPurchase as it was.
		activity.dismissProgress();
		activity.notifying = false;
		super.onCancelled();
	}
	
	//--------------------------------------------------------------------------
	@Override
	protected Object doInBackground(Object... params)
	{
		// The base class uses raw types, so execute() hands an Object[] here; the typed helper
		// takes no parameters. notifyInBackground always returns a Boolean.
		return notifyInBackground();
	}

	//--------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Object result)
	{
		onNotifyFinished((Boolean)result);
	}

	//--------------------------------------------------------------------------
	@Override
	protected void onCancelled(Object result)
	{
		onNotifyCancelled((Boolean)result);
	}
	
	//--------------------------------------------------------------------------
	
}
