/*
 * Runnable shared as activity.sendLogTask. Each run starts a new PurchaseLogSender, because an
 * AsyncTask instance can be executed only once.
 */
package net.valsarex.onlinegamewithbilling;

import android.util.Log;

class PurchaseLogTask  implements Runnable {
	
	final PurchaseActivity activity;
	
    PurchaseLogTask(PurchaseActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void run () {
    	if (activity.debugLogging) Log.d(activity.TAG, "Task: SendPurchaseLog");
    	new PurchaseLogSender (activity).execute();
    }
    
}
