/*
 * Runnable that looks up the Google Play advertising id for the given context and posts the result
 * to the activity's uiHandler as a message with what 330 and the id in obj. Each known failure is
 * logged and turned into its own marker string, and any other exception becomes "#EXCEPTION", so a
 * message is sent whether or not the lookup succeeds.
 */
package net.valsarex.onlinegame;

import android.content.Context;
import android.os.Message;

import com.util.log.DebugLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Fetches the advertising id and sends it to the UI handler
 */
class AdvertisingIdFetcher implements Runnable {
    
    final ValsarexOnlineGameActivity activity;
	private Context context;
    
	public AdvertisingIdFetcher(ValsarexOnlineGameActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
    }

	
    /**
     * Run the thread
     */
    @Override
    public void run() {
    	
        AdvertisingIdClient.Info adInfo = null;

        // Stays "#UNKNOWN" only when the lookup returns null without throwing.
        String adId = "#UNKNOWN";
        
        try {
	        try {
	            // getAdvertisingIdInfo blocks and refuses to run on the main thread, so run must
	            // execute on a worker thread.
	            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
	        } catch (IOException e) {
	            e.printStackTrace();
				DebugLogger.logError("WSK:OnlineGameActivity", "Problem getting Advertising Id!", e);
	            adId = "#NOTCONNECTED";
	        } catch (GooglePlayServicesNotAvailableException e) {
	            e.printStackTrace();
				DebugLogger.logError("WSK:OnlineGameActivity", "Problem getting Advertising Id!", e);
	            adId = "#UNAVAILABLE";
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
				DebugLogger.logError("WSK:OnlineGameActivity", "Problem getting Advertising Id!", e);
	            adId = "#EXCEPTION";
	        } catch (GooglePlayServicesRepairableException e) {
	            e.printStackTrace();
				DebugLogger.logError("WSK:OnlineGameActivity", "Problem getting Advertising Id!", e);
	            adId = "#TRYLATER";
	        }

        } catch (Exception e) {
			// The outer catch turns any other exception, such as a runtime failure inside the
			// library, into "#EXCEPTION" as well.
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem getting Advertising Id!", e);
            adId = "#EXCEPTION";
        }
        
        // adInfo is non-null only when the call returned normally, so the real id replaces the
        // default.
        if (adInfo != null) {
        	adId = adInfo.getId();
        }
        
        // The receiving handler tells this result apart from other messages only by what == 330.
        Message m = Message.obtain();
        m.what = 330;
        m.obj = adId;
        activity.uiHandler.sendMessage(m);
    }

}
