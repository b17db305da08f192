/*
 * Handles push messages delivered through the Azure notifications library. onReceive reads the
 * hdr, msg and azure strings from the bundle, checks the notify setting in the default preferences
 * and hands the text to sendNotification. That method strips HTML from the header and body, builds
 * the title and ticker around the app name, and posts one notification. It uses the support
 * builder below API 26 and a channel-based builder from API 26. The registration callbacks only
 * refresh the debug flag, call the base class and log.
 */
package net.valsarex.onlinegame.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.util.log.DebugLogger;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import net.valsarex.onlinegame.DrawableIds;
import net.valsarex.onlinegame.NotificationIconIds;
import net.valsarex.onlinegame.StringIds;

public class PushNotificationsReceiver extends NotificationsHandler {
	
    protected static final String TAG = "WSK:PushNotificationsReceiver";
    
    /**
     * Same id as the alarm notifications, so a push replaces a reminder that is still shown, and
     * the reverse.
     */
    public static final int NOTIFICATION_ID = 1;
    
    NotificationCompat.Builder builder;
    
	public boolean DEBUG = false;

    private NotificationManager mNotificationManager;
    /**
     * Set by onReceive before sendNotification runs; sendNotification exits while it is null.
     */
    Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {
    	 DebugLogger.init(context);
         DEBUG = DebugLogger.isDebug();

    	if (DEBUG) Log.i(TAG, context != null ? "{onReceive} pkgName=" + context.getPackageName() + " context=" + context.toString() : "{onReceive} WARNING: Context is null!");
    	
    	ctx = context;
    	
        for( String str : bundle.keySet()) {
            if (DEBUG) Log.i(TAG, "* [" + str + "] => " + bundle.get(str) + ";");
        }
        
        // Defaults if a key is missing or reading fails: empty header and message, azure 0.
        String hdr = "", msg = "", azure = "0";
    	try {
    		hdr = bundle.containsKey("hdr") ? bundle.getString("hdr") : "";
    	
	        msg = bundle.containsKey("msg") ? bundle.getString("msg") : "";
	        
	        azure = bundle.containsKey("azure") ? bundle.getString("azure") : "0";
    	} catch(Exception e) {
    		Log.e(TAG, "{onReceive} EXCEPTION: " + e.getMessage());
    		Log.w(TAG, "{onReceive} WARNING: Problem parsing message bundle!");
    		e.printStackTrace();
    	}
    	
    	boolean prefNotify = true;
        try {
        	// Defaults to true and stays true if reading throws, so only an explicit false
        	// suppresses notifications.
        	prefNotify = PreferenceManager.getDefaultSharedPreferences(ctx).
            	getBoolean("notify",
            			true);
        } catch(Exception e) {
    		Log.e(TAG, "{onReceive} EXCEPTION: " + e.getMessage());
    		Log.w(TAG, "{onReceive} WARNING: Problem reading preferences!");
    		e.printStackTrace();
        }
        if (DEBUG) Log.i(TAG, "{onReceive} Preference: prefNotify=" + prefNotify);
        
        // send notification
        if (prefNotify) sendNotification(hdr, msg, azure);
    }
    
    /**
     * Lint is silenced for the API 26 classes, which are reached only after the runtime SDK check.
     * A notification is posted unless the context, header or body is null or both texts are empty;
     * either one alone is enough.
     */
    @SuppressLint("NewApi")
	private void sendNotification(String header, String msg, String azure) {
    	if (DEBUG) Log.i(TAG, "{sendNotification}");
    	
    	if (ctx == null || header == null || msg == null || (header.length() == 0 && msg.length() == 0)) {
    		if (DEBUG) Log.w(TAG, "{sendNotification} WARNING: Wrong parameters!");
    		return;
    	}
    	
    	try {
	    	mNotificationManager = (NotificationManager)
	    			ctx.getSystemService(Context.NOTIFICATION_SERVICE); 
	 
	    	String pkg = ctx.getPackageName();
	    	Intent i = new Intent("ACTION_VIEW");
	    	i.setClassName(pkg, pkg + ".MainActivity");
	    	
	    	PendingIntent contentIntent = PendingIntent.getActivity(ctx,
	    			0, i, 0);
	    	
	    	// fromHtml turns markup into plain text, e.g. <b>Bonus</b> becomes Bonus.
	    	String title = Html.fromHtml(header).toString();
	    	msg = Html.fromHtml(msg).toString();
	 
	    	String head = ctx.getString(StringIds.app_name, "");
	    	
	    	// Example with app name App, header Bonus and body Claim now: the title is App: Bonus
	    	// and the ticker App: Bonus Claim now. With an empty header they are App and App:
	    	// Claim now.
	    	String head2 = head;
	    	if (title.length() > 0) {
	    		head2 += ": " + title;
	    	}
	    	
	    	String full_msg = head + ": ";
	    	if (title.length() > 0) {
	    		full_msg += title + " " + msg;
	    	} else {
	    		full_msg += msg;
	    	}
	    	
	        
	    	
	        int ai = android.os.Build.VERSION.SDK_INT;
	    	
	        final int BUILDER_VERSION = 26;
	        
	        // Below API 26 the compat builder needs no channel; priority 1 is the compat high
	        // priority, and before API 21 the small icon is the launcher drawable.
	        if (ai < BUILDER_VERSION) {
		    	if (DEBUG) Log.i(TAG, "{sendNotification} Using builder SDK<" + BUILDER_VERSION + " ...");
		    	
		    	int notificationId = NOTIFICATION_ID;
		    	
		        // setup builder
	    		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx).
	    				setAutoCancel(true).
	    				setOnlyAlertOnce(true).
	    				setPriority(1).
	    		 		setSmallIcon((ai < 21) ? DrawableIds.ic_launcher : NotificationIconIds.ic_notification).
	    				setContentTitle(head2).
	    				setTicker(full_msg).
	    				setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
	    				setContentText(msg);
	    		
	    		// The launcher bitmap is added as the large icon only from API 21.
	    		if (ai >= 21) {
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			
	    			notificationBuilder.setLargeIcon(
	    					BitmapFactory.decodeResource(ctx.getResources(), DrawableIds.ic_launcher, options));
	    		}
	    		
	    		notificationBuilder.setContentIntent(contentIntent);
		        
	    		mNotificationManager.notify(notificationId, notificationBuilder.build());
	        } else {
		    	if (DEBUG) Log.i(TAG, "{sendNotification} Using builder SDK>=" + BUILDER_VERSION + " ...");
		    	
		    	String NOTIFICATION_CHANNEL_ID = "default";
		    	// Channels are required from API 26, so the default channel is registered before
		    	// each post; an existing id is reused, not duplicated.
		    	NotificationChannel cn = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
		        mNotificationManager.createNotificationChannel(cn);

	    		boolean autoCancel = true;
		        boolean onlyAlertOnce = true;
		    	int notificationId = NOTIFICATION_ID;
		    	
		        // setup builder
	    		Notification.Builder notificationBuilder = new Notification.Builder(ctx, NOTIFICATION_CHANNEL_ID).setChannelId(NOTIFICATION_CHANNEL_ID).
	    				setAutoCancel(autoCancel).
	    				setOnlyAlertOnce(onlyAlertOnce).
	    		 		setSmallIcon(NotificationIconIds.ic_notification).
	    		 		setColor(Color.BLACK).
	    				setContentTitle(head2).
	    				setTicker(full_msg).
	    				setStyle(new Notification.BigTextStyle().bigText(msg)).
	    				setContentText(msg);
	    		
    			BitmapFactory.Options options = new BitmapFactory.Options();    			
    			notificationBuilder.setLargeIcon(
    					BitmapFactory.decodeResource(ctx.getResources(), DrawableIds.ic_launcher, options));
	    		
	    		notificationBuilder.setContentIntent(contentIntent);
		        
	    		mNotificationManager.notify(notificationId, notificationBuilder.build());
	        }
    	} catch (Exception ex) {
    		// A failure while building or posting is logged and the push is dropped.
    		Log.e(TAG, "EXCEPTION: " + ex.getMessage());
    		Log.w(TAG, "WARNING: Problem sending notification!");
    	}
    }
    
    /**
     * Refreshes the debug flag before delegating to the base handler, so the log line below
     * follows the current setting.
     */
    @Override
    public void onRegistered(Context context, String regId) {
    	DebugLogger.init(context);
        DEBUG = DebugLogger.isDebug();
    	
    	super.onRegistered(context, regId);
    	
    	if (DEBUG) Log.i(TAG, "{onRegistered} context=" + context + " regId=" + regId);
    }
    
    /**
     * Same steps as onRegistered, for unregistration.
     */
    @Override
    public void onUnregistered(Context context, String regId) {
    	DebugLogger.init(context);
        DEBUG = DebugLogger.isDebug();
    	
    	super.onUnregistered(context, regId);
    	
    	if (DEBUG) Log.i(TAG, "{onUnregistered} context=" + context + " regId=" + regId);
    }
    
}
