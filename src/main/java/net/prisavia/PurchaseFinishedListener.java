/*
 * Handles the end of a purchase flow. On failure it chooses a toast message from the response
 * code, defaulting to the common purchase error, and logs both the code and the message text. On
 * success it hands the purchase to activity.consumePurchase.
 */
package net.prisavia;

import android.util.Log;

import net.sollelor.sku.IabResult;
import net.prisavia.core.billing.OnIabPurchaseFinishedListener;
import net.sollelor.sku.Purchase;

//==============================================================================
class PurchaseFinishedListener implements OnIabPurchaseFinishedListener
{
	//--------------------------------------------------------------------------
	final PurchaseActivity activity;
	
	//--------------------------------------------------------------------------
	PurchaseFinishedListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase)
	{
        if (activity.debug) Log.d("PA:PurchaseActivity", "Purchase finished: " + result + ", purchase: " + purchase);
        activity.addLog("Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure())
        {
            // Handle failure...
        	int messageResourceId = StringResources.pa_common_purchase_error;
        	int errorCode = result.getResponse();
        	if (activity.debug) Log.w("PA:PurchaseActivity", "Response code: " + errorCode);
            // These are independent checks on one value, so at most one can match. For example, a
            // response of 7 ends with pa_purchase_owned_error, -1005 with the cancelled message,
            // and -1 keeps the common error.
            if (errorCode == -1005)
            {
            	messageResourceId = StringResources.pa_purchase_cancelled_error;
            }
            if (errorCode == 7)
            {
            	messageResourceId = StringResources.pa_purchase_owned_error;
            }
            if (errorCode == 4)
            {
            	messageResourceId = StringResources.pa_purchase_unavailable_error;
            }
            activity.addLog("Failure: " + errorCode);
            // getString resolves the chosen resource so this log holds readable text, while the
            // debug log below prints only the numeric ID.
            activity.addLog("Message: " + activity.getString(messageResourceId));

        	if (activity.debug) Log.e("PA:PurchaseActivity", "**** Purchase Error!");
        	if (activity.debug) Log.d("PA:PurchaseActivity", "**** Message: " + messageResourceId);
            activity.showToast(messageResourceId);
        }
        else
        {
        	if (activity.debug) Log.d("PA:PurchaseActivity", "Purchase successful. Starting consume...");
            // A null purchase is still passed to consumePurchase; only this log line is skipped.
            if (purchase != null)
            {
                activity.addLog("Starting consume for: " + purchase.getSku());
            }
            activity.consumePurchase(purchase);
        }
	}
	
	//--------------------------------------------------------------------------

}
