/*
 * Takes the result of consuming a purchase and closes the purchase screen. On success it copies
 * the purchase's SKU, original JSON and signature, plus the activity's result bundle, into the
 * activity's result intent and finishes with 10000. On failure it shows the notify error toast and
 * finishes with 10003. Either way it then hides the progress indicator and closes the activity, so
 * this callback is the last step of the consume flow that uses it.
 */
package net.prisavia;

import android.util.Log;

import net.sollelor.sku.IabResult;
import net.prisavia.core.billing.OnConsumeFinishedListener;
import net.sollelor.sku.Purchase;

//====================================================================================
class ConsumeFinishedListener implements OnConsumeFinishedListener
{
	//--------------------------------------------------------------------------
	final PurchaseActivity activity;
	
	//--------------------------------------------------------------------------
	ConsumeFinishedListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		if (activity.debug) Log.d("PA:PurchaseActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);
		activity.addLog("Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess())
        {
        	if (activity.debug) Log.d("PA:PurchaseActivity", "Consumption successful. Provisioning.");
            activity.addLog("Success!");
            // A success is assumed to come with a non-null purchase, since it is read here with no
            // check; all extras are set before finishWithResult is called.
            activity.resultIntent.putExtra("item", purchase.getSku());
            activity.resultIntent.putExtra("purchase", purchase.getOriginalJson());
            activity.resultIntent.putExtra("signature", purchase.getSignature());
            activity.resultIntent.putExtra("extra"   , activity.resultBundle);
            
        	activity.finishWithResult(10000);
        }
        else
        {
            if (activity.debug) Log.e("PA:PurchaseActivity", "**** Error while consuming: " + result);
            activity.addLog("Error: " + result);
            activity.addLog("Purchase not consumed!");
            activity.showToast(StringResources.pa_notify_error);
            
        	activity.finishWithResult(10003);
        }
        // Runs after both branches: the progress indicator is dismissed and finish() is called
        // after finishWithResult.
        if (activity.debug) Log.d("PA:PurchaseActivity", "End consumption flow.");
        activity.dismissProgress();
        activity.finish();
	}
	
	//--------------------------------------------------------------------------

}
