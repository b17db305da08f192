/*
 * Handles a tap on a row of the purchase list. It records the tapped position and item ID on the
 * shared activity and refreshes the list's drawable state, then routes by item ID. "action" and
 * "personal" go to their activity handlers. Any other item starts a billing purchase flow with
 * request code 10001, but only when the network is available and the billing helper exists and is
 * idle; otherwise a toast explains why nothing started.
 */
package net.prisavia;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

//==============================================================================
class ItemClickListener implements AdapterView.OnItemClickListener
{
	//--------------------------------------------------------------------------
	final PurchaseActivity activity;
	
	//--------------------------------------------------------------------------
	ItemClickListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}

	//--------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
        activity.addLog("item_click_position=" + position);
    	// The position is stored before the null and empty-ID checks, so even a row that leads
    	// nowhere becomes the selected one the adapter highlights.
    	activity.selectedPosition = position;
    	activity.itemListView.refreshDrawableState();
    	if (activity.debug) Log.d("PA:PurchaseActivity", "Selected list position: " + position);
        if (activity.items == null) return;
        PurchaseItem item = activity.items.get(position);
        if (item == null) return;
    	if (activity.debug) Log.d("PA:PurchaseActivity", "Selected item id: " + item.itemId);
		// An empty ID returns after selectedPosition has changed but leaves selectedItemId at its
		// previous value.
		if (item.itemId.equals("")) return;
		activity.selectedItemId = item.itemId;
    	
    	if (activity.selectedItemId.equals("action"))
    	{
    		if (activity.debug) Log.w("PA:PurchaseActivity", "Action item clicked!");
    		activity.ClickActionButton(null);
    	}
    	else
		if (activity.selectedItemId.equals("personal"))
		{
    		if (activity.debug) Log.w("PA:PurchaseActivity", "Personal action item clicked!");
    		activity.onPersonalActionButtonClick();
		}
		else
		if (!PurchaseActivity.isNetworkAvailable(activity.getApplicationContext()))
		{
			if (activity.debug) Log.w("PA:PurchaseActivity", "**** No network connection!");
			activity.showToast(StringResources.pa_toast_nonetwork);
            activity.addLog("No network connection!");
		}
		else
		if ((activity.iabHelper != null) && (!activity.iabHelper.isAsyncInProgress()))
		{
        	if (activity.debug) Log.d("PA:PurchaseActivity", "Launching purchase flow...");
            activity.addLog("Launching purchase=" + activity.selectedItemId);
    		activity.iabHelper.launchPurchaseFlow(activity, item.itemId, 10001, activity.purchaseListener, activity.extra);
        }
		else
		{
			if (activity.debug) Log.w("PA:PurchaseActivity", "IabHelper is busy..." + activity.iabHelper);
			activity.showToast(StringResources.pa_billing_busy);
            activity.addLog("IabHelper is busy! " + activity.iabHelper);
		}
	}
}
