/*
 * Reacts to the end of billing setup. It clears the helper's preSetup flag, then, unless the
 * activity is already finishing, it either queries inventory asynchronously for activity.itemIds
 * with queryListener or shows a setup error and finishes with 10005.
 */
package net.prisavia;

import android.util.Log;

import net.sollelor.sku.IabResult;
import net.prisavia.core.billing.SetupListener;

//==============================================================================
class SetupFinishedListener implements SetupListener
{
	//--------------------------------------------------------------------------
	final PurchaseActivity activity;
	
	//--------------------------------------------------------------------------
	SetupFinishedListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void onSetupFinished(IabResult result)
	{
		if (activity.debug) Log.d("PA:PurchaseActivity", "Setup finished.");
		activity.addLog("Setup finished");
		
		// preSetup is cleared before the finishing check, so it is reset even when the activity is
		// closing.
		if (activity.iabHelper != null) activity.iabHelper.preSetup = false;

		if (activity.isFinishing())	return;
		// A null result counts as a failure and takes the error branch.
		if ((result != null) && result.isSuccess() && (activity.iabHelper != null))
		{
			if (activity.debug) Log.d("PA:PurchaseActivity", "Setup successful. Querying inventory.");
			activity.addLog("Querying inventory...");
			if (activity.iabHelper != null)
			{
				activity.iabHelper.queryInventoryAsync(true, activity.itemIds, activity.queryListener);
			}
		}
		else
		{
			if (activity.debug) Log.e("PA:PurchaseActivity", "**** Problem setting up in-app billing: " + result);
			activity.addLog("Problem: " + result);
			activity.showToast(StringResources.pa_setup_error);
			activity.finishWithResult(10005);
			activity.finish();
		}
	}
	
	//--------------------------------------------------------------------------
}
