/*
 * Overrides the markCancelled step of the purchase flow to report a purchase through ValsarexAPI.
 * It reads the server URL, project and secret from notifyBundle and posts the purchase JSON, the
 * signature and app details under the action "purchase". On a clean reply it fills resultBundle
 * with the order fields and the item's SKU details. closing is set true when there is nothing to
 * notify or the notification succeeds, false when there is no network, and left unchanged after a
 * failed request.
 */
package net.valsarex.onlinegamewithbilling;

import android.content.res.Configuration;
import android.util.Log;

import java.util.Iterator;

import net.prisavia.PurchaseActivity;
import net.sollelor.sku.SkuDetails;
import net.valsarex.onlinegame.util.ValsarexAPI;

import org.json.JSONObject;

public class ValsarexOnlineGamePurchaseActivity extends PurchaseActivity {
	private static final String TAG = "WSK:WOGPurchaseActivity";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(debug) Log.i(TAG, "{onConfigurationChanged} @ {ValsarexOnlineGamePurchaseActivity}");
	}
	
	/**
	 * Returns a non-empty message only when there is no network. Every other outcome returns an
	 * empty string and is signalled through closing and resultBundle.
	 */
	@Override
	protected String markCancelled() {
		String result = "";
		if (!isNetworkAvailable(getApplicationContext())) {
		    if(debug) Log.w(TAG, "**** No network connection!");
		    addLog("Error: No network connection!");
			closing = false;
			result = getString(StringResources.pa_toast_nonetwork);
		} else if(notifyBundle == null) {
		    if(debug) Log.d(TAG, "No notify bundle defined!");
		    addLog("Warning: No notify bundle defined!");
		    closing = true;
		} else {
		    // Cleared only on this branch, before the request, so a failed request leaves
		    // resultBundle empty.
		    resultBundle.clear();
		    String value_url;
		    String value_project;
		    String value_secret;
		    value_url = notifyBundle.getString("valsarex_url");
		    value_project = notifyBundle.getString("valsarex_project");
		    value_secret = notifyBundle.getString("valsarex_secret");
		    // Missing entries become empty strings; an empty secret sends the request unsigned.
		    if(value_url==null) value_url = "";
		    if(value_project==null) value_project = "";
		    if(value_secret==null) value_secret = "";
		    
		    if(value_url.equals("")) {
		        if(debug) Log.d(TAG, "No notify URL defined.");
		        closing = true;
		    } else {
		        // ValsarexAPI request
		        ValsarexAPI api = new ValsarexAPI(getApplicationContext());
		        // Overrides the debug flag that ValsarexAPI took from DebugLogger.
		        api.DEBUG = debug;
		        api.setup(value_url, value_project, value_secret);
		        addLog("ValsarexAPI request...");
		        // action must come first because it clears the parameter list.
		        api.action("purchase");
		        api.set("purchase", pendingPurchase.getOriginalJson());
		        api.set("signature", pendingPurchase.getSignature());
		        api.set("item_title", itemTitle);
		        // These may be null; set sends them as empty strings.
		        api.set("app_name", notifyBundle.getString("app_name"));
		        api.set("app_version", notifyBundle.getString("app_version"));
		        api.set("app_info", notifyBundle.getString("app_info"));
		        api.request();
		        // ValsarexAPI request end
		        
		        if(!api.success) {
		            if(debug) Log.e(TAG, "**** Notify unsuccessful!");
		            addLog("Failure: Notify unsuccessful!");
		        } else if(api.error_code != 0) {
		            if(debug) Log.e(TAG, "**** API error occured!");
		            addLog("API error: " + api.error_code);
		        } else {
				    String order_url = api.get("order_url");
				    String success = api.get("success");
				    if(debug) Log.i(TAG, "=> success: " + success);
				    if(debug) Log.i(TAG, "=> order_url: " + order_url);
					resultBundle.putString("order_url", order_url);
					resultBundle.putString("success", success);
				    addLog("Success: " + success);
				    addLog("Order url: " + order_url);
				    String orderId = api.get("order_id");
				    String serverPrice = api.get("price");
				    if(debug) Log.i(TAG, "=> order_id: " + orderId);
				    if(debug) Log.i(TAG, "=> item price: " + serverPrice);
				    addLog("Order ID: " + orderId);
				    addLog("Price: " + serverPrice);
				    resultBundle.putString("order_id", orderId);
					resultBundle.putString("server_price", serverPrice);
				    // The lookup key is the purchased SKU. A missing entry only logs a warning,
				    // and the order fields stay in the bundle.
				    String pname = this.pendingPurchase.getSku();
				    if (debug) Log.i(TAG, "Preparing purchased item info: " + pname);
					SkuDetails skuDetails = this.inventory.getSkuDetails(pname);
				    if (skuDetails == null || skuDetails.json == null) {
				    	if (debug) Log.w(TAG, "WARNING: No details for item found!");
				    } else {
				    	JSONObject json_obj = skuDetails.json;
				    	Iterator i=json_obj.keys();
				    	while(i.hasNext()){
				    	   String key=i.next().toString();
				    	   // Copies each top-level key of the SKU JSON as a string; a key that
				    	   // matches one stored above overwrites it.
				    	   resultBundle.putString(key, json_obj.optString(key));
				    	}
				    }
		            closing = true;
		        }
		    }
		}
		return result;
	}
	
}
