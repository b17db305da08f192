/*
 * Handles the result of a billing inventory query for PurchaseActivity, reading and changing that
 * activity's fields directly. A failed query is retried while the activity's retry budget lasts.
 * After that, the activity closes with an error code. A successful query merges the inventory into
 * the activity and rebuilds its row list: first the optional action and personal rows, then each
 * store item with details. It then either consumes one purchase found in the returned inventory or
 * closes the activity when there are no rows to show.
 */
package net.prisavia;

import android.util.Log;

import java.util.Iterator;

import net.sollelor.sku.IabResult;
import net.sollelor.sku.Inventory;
import net.sollelor.sku.Purchase;
import net.sollelor.sku.QueryInventoryListener;
import net.sollelor.sku.SkuDetails;

class ActivityInventoryListener implements QueryInventoryListener {

	final PurchaseActivity activity;
	
	ActivityInventoryListener(PurchaseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onInventoryQueryFinished(IabResult result, Inventory inventory) {
	    if(activity.debug) Log.d("WSK:PurchaseActivity", "Query inventory finished.");
	    activity.addLog("Query inventory finished");
	    
	    if (result == null || result.isFailure()) {
	    	if(activity.debug) Log.e("WSK:PurchaseActivity", "**** Failed to query inventory: " + result);
	    	activity.addLog("Failure: " + result);
	    	// The counter is decremented before it is tested. With the starting value 3, the first
	    	// failure leaves 2 and retries, the second leaves 1 and retries, and the third leaves
	    	// 0 and gives up. That makes at most three queries in all.
	    	activity.retryLimit--;
	    	if(activity.retryLimit>0 && activity.iabHelper!=null && activity.itemIds!=null && activity.queryListener !=null && activity.iabHelper.isReady()) {
	    		if(activity.debug) Log.d("WSK:PurchaseActivity", "Retrying query inventory...");
	    		activity.addLog("Inventory retry: " + activity.retryLimit);
	    		// The same listener is passed again, so a retry re-enters this method.
	    		activity.iabHelper.queryInventory(true, activity.itemIds, activity.queryListener);
	    		return;
	    	}
	    	activity.showToast(StringResources.pa_query_inventory_error);
	        // Setting the result before finish() keeps it non-negative, so the activity's onStop
	        // does not overwrite it with RESULT_CANCELED.
	        activity.finishWithResult(10005);
			activity.finish();
	    	return;
	    }

	    if(activity.debug) Log.d("WSK:PurchaseActivity", "Query inventory was successful. Limit=" + activity.retryLimit);
	    
	    // The new data is merged into the inventory the activity already holds, while items is
	    // cleared and rebuilt in full, so repeated queries never duplicate rows.
	    activity.inventory.merge(inventory);
	    activity.items.clear();
	    
	    if(activity.newStyle) {	    	
	    	if(!activity.actionText.equals("")) {
	    		activity.addLog("Adding action!");
	    		activity.items.add(new PurchaseItem("action", activity.actionHtml, activity.getString(StringResources.pa_action_details), "action"));
	    	}
	    }
	    
	    if(activity.newStyle) {	    	
	    	if(!activity.personalText.equals("")) {
	    		activity.addLog("Adding personal action!");
	    		// With no personal URL the row's text says the offer is already activated; the
	    		// click handler then only shows a toast.
	    		String buyAction = activity.personalUrl.equals("") ? activity.getString(StringResources.pa_personal_activated) : activity.getString(StringResources.pa_personal_activate);
	    		activity.items.add(new PurchaseItem("personal", activity.personalHtml, buyAction, "personal"));
	    	}
	    }
	    
	    // Counts only store rows, not the action or personal rows, so default icon keys restart at
	    // "1" for the first shown store item.
	    int itemsAddedCount = 0;
	    // Checking which sku items can be added
	    for (int i=0;i<activity.itemIds.size();i++) {
	    	String itemKey = (String)activity.itemIds.get(i);
	    	SkuDetails details = activity.inventory.getSkuDetails(itemKey);
	    	
	    	if(details!=null) {
		    	String itemTitle = details.getTitle();
		    	// Products whose store title starts with "#" are hidden from the list.
		    	if(!itemTitle.startsWith("#")) {
		    		// The default key is the 1-based position among shown store items, for example
		    		// "3" for the third. A mapping in itemIcons for this id replaces it.
		    		String iconKey = String.valueOf(itemsAddedCount+1);
		    		if(activity.itemIcons.containsKey(itemKey)) {
		    			iconKey = (String)activity.itemIcons.get(itemKey);
		    		}
		    		activity.addLog("Item: " + itemKey + "=" + details.getPrice() + " icon=" + iconKey);
		    		activity.items.add(new PurchaseItem(itemKey, itemTitle, details.getPrice(), iconKey));
		    		itemsAddedCount++;
		    	}
	    	}

	    }

	 	
	    // Shows the list and hides the wait row.
	    activity.setLoading(false);
	    
	    
	    if(activity.debug) Log.d("WSK:PurchaseActivity", "Initial inventory query finished; enabling main UI.");
	    
	    // Checking for old purchases that need consuming
	    Purchase consumeTarget = null;
	    
	    // Trying to fetch the information from map directly
	    Iterator skuNames = inventory.purchaseMap.keySet().iterator();
	    // Only the first key of the purchase map from this query is taken, so at most one old
	    // purchase is consumed per query.
	    if(skuNames.hasNext()) {
	    	consumeTarget = inventory.getPurchase((String)skuNames.next());
	    }
	    
	    // Consumption now != null
	    if(consumeTarget!=null) {
	    	activity.addLog("Old purchase consumption: " + consumeTarget.getSku());
	    	// When a purchase is being consumed, the empty-list check below is skipped.
	    	activity.consumePurchase(consumeTarget);
	    }
	    else {
	    	// No rows left (store items, action or personal offer) - closing purchase dialog
	    	if(activity.items.isEmpty()) {
	    		if(activity.debug) Log.w("WSK:PurchaseActivity", "**** No items to select!");
	    		activity.addLog("No items to select");
	    		activity.showToast(StringResources.pa_empty_items_list);
		        // 10004 is the code for an empty list, distinct from 10005 for a failed query.
		        activity.finishWithResult(10004);
				activity.finish();
	    	}
	    }
	}
}
