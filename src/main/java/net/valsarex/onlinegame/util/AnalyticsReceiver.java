/*
 * Records install attribution from a broadcast carrying a URL-encoded referrer extra. The decoded
 * string is split into key=value pairs, and utm_campaign, utm_source, utm_content, utm_term and
 * utm_medium map to channel, extra, friend, url and source. Values are written to the app's
 * default settings file only if no earlier broadcast set referrer_method and the stored channel or
 * extra is still empty. Writing referrer_method makes later broadcasts return early.
 */
package net.valsarex.onlinegame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.util.log.DebugLogger;

import java.net.URLDecoder;

import net.valsarex.onlinegame.StringIds;

public class AnalyticsReceiver extends BroadcastReceiver {
	protected static final String TAG = "WSK:AnalyticsReceiver";
	
	protected boolean DEBUG = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLogger.init(context);
    	DEBUG = DebugLogger.isDebug();
		
		if (DEBUG) Log.d(TAG, "[onReceive]");
		
		// Without the extra there is nothing to record and no settings are touched.
		if (!intent.hasExtra("referrer")) {
			if (DEBUG) Log.w(TAG, "WARNING: Extra (referrer) not exists!");
			
			return;
		}
		
        String referrer = "";
        try {
        	referrer = URLDecoder.decode(intent.getStringExtra("referrer"));
        } catch(Exception e) {
        	DebugLogger.logError(TAG, "Problem decoding referrer data!", e);
        	return;
        }
        if (DEBUG) Log.d(TAG, "Referrer=" + referrer);
        
        // Example: utm_campaign=1234&utm_source=ads splits into two pairs, giving channel 1234 and
        // extra ads.
        String[] referrers = referrer.split("&");
        
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        
        String referrerMethod = settings.getString("referrer_method", "");
        // A non-empty referrer_method means an earlier broadcast already saved attribution, so
        // this one is ignored.
        if (!referrerMethod.equals("")) {
        	if (DEBUG) Log.w(TAG, "WARNING: Referrer already defined => " + referrerMethod);
        	return;   
        }
        
        String referrer_channel = settings.getString("referrer_channel", "");
        String referrer_extra = settings.getString("referrer_extra", "");
        String referrer_url = settings.getString("referrer_url", "");
        if (!referrer_channel.equals("") && DEBUG) Log.d(TAG, "Old channel=" + referrer_channel);
        if (!referrer_extra.equals("") && DEBUG) Log.d(TAG, "Old extra=" + referrer_extra);
        if (!referrer_url.equals("") && DEBUG) Log.d(TAG, "Old url=" + referrer_url);
        
        // load values only if it's empty
        if (referrer_channel.equals("") || referrer_extra.equals("")) {
        	boolean found = false;
        	
        	String source = null;    	
        	// Starts as an empty string, so a referrer without utm_campaign reaches the pattern
        	// check with an empty value and is rejected unless it is an Appbrain install.
        	String channel = "";    	
        	String extra = null;
        	String friend = null;
        	String url = null;
        	for (String str : referrers) {
        		// Only the text between the first and second = becomes the value; a pair with no =
        		// gets an empty value.
        		String[] arr = str.split("=");
        		if (arr == null || arr.length == 0) continue;
        		
        		String key = arr[0];
        		String val = "";
        		if (arr.length == 1) {
        			val = "";
        		} else {
        			val = arr[1];
        		}
        		
        		if (key.equals("utm_campaign")) {
        			if (DEBUG) Log.d(TAG, ">>> referrer_channel=" + val);
        			
        			found = true;
        			channel = val;
        		}
        		
        		if (key.equals("utm_source")) {
        			if (DEBUG) Log.d(TAG, ">>> referrer_extra=" + val);
        			
        			found = true;
        			extra = val;
        		}
        		
        		if (key.equals("utm_content")) {
        			if (DEBUG) Log.d(TAG, ">>> referrer_friend=" + val);
        			
        			found = true;
        			friend = val;
        		}
        		
        		if (key.equals("utm_term")) {
        			if (DEBUG) Log.d(TAG, ">>> referrer_url=" + val);
        			
        			found = true;
        			url = val;
        		}
        		
        		if (key.equals("utm_medium")) {
        			if (DEBUG) Log.d(TAG, ">>> referrer_source=" + val);
        			
        			found = true;
        			source = val;
        		}
        	}
        	
        	// save parameters if we found at least one of five possible values
        	if (found) {
        		if (DEBUG) Log.d(TAG, "Checking new referrer params...");
        		
        		boolean adpartner_campaign_valid = true;
        		boolean appbrainInstall = false;
        		
        		if (channel != null) {
	        		// Accepts 2 to 6 digits with no leading zero: 1234 passes, while 7 and 0123
	        		// fail.
	        		if (!channel.matches("[1-9][0-9]{1,5}")) {
	            		if (DEBUG) Log.d(TAG, "(!) Incorrect channel value! Ignoring...");
	        			adpartner_campaign_valid = false;
	        		}
	        		
	        		// If channel or extra mentions appbrain, all values are replaced by resource
	        		// defaults and the validity check is overridden.
	        		if (channel.contains("appbrain")) {
	        			if (DEBUG) Log.d(TAG, "(!) Appbrain channel!");
	        			appbrainInstall = true;
	        		}
        		}
        		
        		if (extra != null && !extra.equals("")) {
        			if (extra.contains("appbrain")) {
	        			if (DEBUG) Log.d(TAG, "(!) Appbrain extra!");
	        			appbrainInstall = true;
	        		}
        		}
        		
        		// setup defaults for Appbrain
        		if (appbrainInstall) {
        			if (DEBUG) Log.d(TAG, "Preparing referrer params for Appbrain installation...");        			
        			
        			channel = context.getString(StringIds.appbrain_channel, "216");
        			if (DEBUG) Log.d(TAG, ">>> Appbrain channel=" + channel);
        			
        			friend = "";
        			extra = "";
        			url = context.getString(StringIds.default_referrer_url, "");
        			adpartner_campaign_valid = true;
        		}
        		
        		// When the channel is rejected nothing is stored, not even the referrer_method
        		// marker, so a later broadcast can still record attribution.
        		if (adpartner_campaign_valid) {
            		if (DEBUG) Log.d(TAG, "Saving new referrer params...");
	        		if (url != null) {
	        			editor.putString("referrer_url", url);
	        		}
	        		if (friend != null) {
	        			editor.putString("referrer_friend", friend);
	        		}
	        		if (extra != null) {
	        			editor.putString("referrer_extra", extra);
	        		}
	        		if (channel != null) {
	        			editor.putString("referrer_channel", channel);
	        		}
	        		if (source != null) {
	        			editor.putString("referrer_source", source);
	        		}
	        		// This marker makes the check near the top return early for every later
	        		// broadcast.
	        		editor.putString("referrer_method", "default");
	        	}
        	}
        	
        	// Reached even when nothing was put; apply is asynchronous from API 9, and older
        	// systems use commit.
        	if (Build.VERSION.SDK_INT >= 9) {
	    		editor.apply();
	    	} else {
	        	editor.commit();
	    	}
        } else {
        	if (DEBUG) Log.d(TAG, "Values already set! return");
        	return;
        }
	}
}
