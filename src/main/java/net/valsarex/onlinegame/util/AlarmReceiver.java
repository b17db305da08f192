/*
 * Posts reminder notifications on a schedule of steps. Each broadcast first applies the user's
 * chosen language. It then loads a step index, a message cursor and the time of the last
 * notification from this receiver's own preferences, and checks whether the current step's waiting
 * period has passed. If it has, the next message from a semicolon-separated string resource is
 * picked, both counters advance and the timestamp moves to now; the state is saved before
 * sendNotification posts the text.
 */
package net.valsarex.onlinegame.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.util.log.DebugLogger;

import java.util.Calendar;
import java.util.Locale;

import net.valsarex.onlinegame.DrawableIds;
import net.valsarex.onlinegame.NotificationIconIds;
import net.valsarex.onlinegame.StringIds;

public class AlarmReceiver extends BroadcastReceiver {
	protected static final String TAG = "WSK:AlarmReceiver";
	
	public static final long ALARM_START = 1*60*60*1000;
	public static final long ALARM_INTERVAL = 1*60*60*1000;
	
	/**
	 * Waiting time for each step, chosen by the stored index 0..3: two, two, three and four days
	 * in milliseconds, e.g. 2*24*60*60*1000 = 172,800,000.
	 */
	public static final long PERIOD1 = 2*24*60*60*1000;
	public static final long PERIOD2 = 2*24*60*60*1000;
	public static final long PERIOD3 = 3*24*60*60*1000;
	public static final long PERIOD4 = 4*24*60*60*1000;
	
	/**
	 * Posting again with the same id replaces this app's earlier notification instead of adding a
	 * second one.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Private preferences file holding the three ar_ keys below, separate from the app's default
	 * settings file.
	 */
	public static final String PREFERENCES_NAME = "AlarmReceiver";
	
	public static final String PROPERTY_INDEX = "ar_index";
	public static final String PROPERTY_MSG = "ar_msg";
	public static final String PROPERTY_ALARMED = "ar_alarmed";
	
	/**
	 * Reset from DebugLogger at the start of every onReceive.
	 */
	public boolean DEBUG = false;
	
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	
    /**
     * Runs once per alarm broadcast. Failures while reading settings or state are caught and
     * logged, leaving the defaults in place (empty language, zeroed state), so the method goes on
     * instead of throwing.
     */
    @Override
    public void onReceive(Context context, Intent intent) { 
    	DebugLogger.init(context);
    	DEBUG = DebugLogger.isDebug();
    	
    	if (DEBUG) Log.i(TAG, "{onReceive}");
    	
    	// check language
        String lang = "";
        try {
        	// The app's default settings are stored in the file named after the package plus
        	// _preferences, and a non-empty lang key there overrides the device language.
        	String packageName = context.getPackageName() + "_preferences";
        	if (DEBUG) Log.i(TAG, "Settings ID: " + packageName);
        	
        	SharedPreferences settings = context.getSharedPreferences(
    				packageName, Context.MODE_PRIVATE);
            lang = settings.getString("lang", "");
        } catch(Exception e) {
        	if (DEBUG) Log.e(TAG, "EXCEPTION: " + e.getMessage());
        	if (DEBUG) Log.w(TAG, "WARNING: Problem reading app settings!");
        }
        
        Log.i(TAG, "Current language: " + lang);
        
        if (lang.length() > 0) {
        	try {
        		// change the configuration
        		Locale locale2 = new Locale(lang);
        		Locale.setDefault(locale2);
        		Configuration config = new Configuration();
        		config.setToDefaults();
        		// Before API 17 Configuration has no setLocale, so the public locale field is
        		// assigned directly.
        		if (Build.VERSION.SDK_INT < 17) {
        			if (DEBUG) Log.w(TAG, "Using old way to set locale!");
        			config.locale = locale2;
        		} else {
        			config.setLocale(locale2);
        		}
        		 
        		// Updating the resources makes the getString calls below return text in the chosen
        		// language.
        		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        	} catch(Exception e) {
        		DebugLogger.logError(TAG, "Problem setting locale language!", e);
        	}
        }
        
        // get alarm parameters
        int index = 0;
        int msgIdx = 0;
        long alarmed = 0;
        try {
        	SharedPreferences settings = context.getSharedPreferences(
    				PREFERENCES_NAME, Context.MODE_PRIVATE);
        	
            // Missing keys read as 0, which the block below treats as a first run.
            index = settings.getInt(PROPERTY_INDEX, 0);
            msgIdx = settings.getInt(PROPERTY_MSG, 0);
            alarmed = settings.getLong(PROPERTY_ALARMED, 0);
        } catch(Exception e) {
        	if (DEBUG) Log.e(TAG, "EXCEPTION: " + e.getMessage());
        	if (DEBUG) Log.w(TAG, "WARNING: Problem reading parameters!");
        }
        
        Log.i(TAG, "Current parameters: index=" + index + " msg=" + msgIdx + " alarmed=" + alarmed);
        
        String message = "";
        boolean needSave = false;
        
        long mills = Calendar.getInstance().getTimeInMillis();
        
        // first start
        if (alarmed == 0) {
        	// First run: the waiting period starts now, and the state must be stored even though
        	// nothing is posted yet.
        	index = 0;
        	alarmed = mills;
        	needSave = true;
        }
        
        // An index past 3 leaves period at 0, so after four notifications the check below never
        // passes again.
        long period = 0;
        if (index == 0) period = PERIOD1;
        if (index == 1) period = PERIOD2;
        if (index == 2) period = PERIOD3;
        if (index == 3) period = PERIOD4;
        
        if (period == 0) {
        	if (DEBUG) Log.i(TAG, "Period undefined!");
        }

        // Example: alarmed = T and index 0. A broadcast at T+47h sees 47h < 48h and does nothing.
        // The one at T+48h posts a message and stores index 1 with alarmed = now, so the next step
        // waits PERIOD2 from that moment.
        if (period > 0 && mills-alarmed >= period) {
        	if (DEBUG) Log.i(TAG, "Notification needed! Index: " + index);
        	
        	String messages = context.getString(StringIds.alarm_messages, "");
        	String[] msgArray = messages.split(";");
        	// The cursor wraps: a negative value, or one past the last entry (e.g. 3 with three
        	// messages), restarts at entry 0.
        	if (msgIdx < 0) {
        		msgIdx = 0;
        	}
        	if (msgIdx >= msgArray.length) {
        		msgIdx = 0;
        	}
        	message = msgArray[msgIdx];
        	if (DEBUG) Log.i(TAG, "Message: [" + msgIdx + "] " + message);
        	
        	// Stored one past the message just shown; the wrap check handles running off the end
        	// on the next post.
        	msgIdx++;
        	index++;
        	needSave = true;
        } else {
        	if (DEBUG) Log.i(TAG, "Notification not needed!" +
        			" [period]: " + period +
        			" [mills]:" + mills +
        			" [alarmed]:" + alarmed +
        			" [mills-alarmed]:" + (mills - alarmed));
        	
        	// Keeping the old timestamp means the period keeps counting from the last notification
        	// (or the first run) instead of restarting at this broadcast.
        	mills = alarmed;
        }
        
    	// save alarm parameters
        if (needSave) {    
        	if (DEBUG) Log.i(TAG, "Saving alarm parameters...");
        
        	try {
            	SharedPreferences settings = context.getSharedPreferences(
        				PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
            	editor.putLong(PROPERTY_ALARMED, mills);
            	editor.putInt(PROPERTY_INDEX, index);
            	editor.putInt(PROPERTY_MSG, msgIdx);
                
            	// apply writes asynchronously and exists from API 9; older systems use the
            	// blocking commit.
            	if (Build.VERSION.SDK_INT >= 9) {
            		editor.apply();
            	} else {
                	editor.commit();
            	}
            } catch(Exception e) {
        	if (DEBUG) Log.e(TAG, "EXCEPTION: " + e.getMessage());
        	if (DEBUG) Log.w(TAG, "WARNING: Problem saving parameters!");
            }
        }
        
        // send notification
        if (message.length() > 0) {
        	// An empty message means no step was due.
        	sendNotification(context, message);
        }
    }
    
    /**
     * Posts msg with the app name as title under NOTIFICATION_ID. Null or empty input is ignored,
     * and any exception while building or posting is only logged.
     */
    private void sendNotification(Context ctx, String msg) {
    	if (DEBUG) Log.i(TAG, "{sendNotification}");
    	
    	if (ctx == null || msg == null || msg.length() == 0) {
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
	 
	    	String title = ctx.getString(StringIds.app_name, "");

	    	String full_msg = title + ": " + msg;
	    	
	    	
	        int ai = android.os.Build.VERSION.SDK_INT;
	    	
	        final int BUILDER_VERSION = 26;
	        
	        // Below API 26 no channel is needed and the support builder is used; priority 1 is the
	        // compat high priority.
	        if (ai < BUILDER_VERSION) {
		    	if (DEBUG) Log.i(TAG, "{sendNotification} Using builder SDK<" + BUILDER_VERSION + " ...");
		    	
		    	int notificationId = NOTIFICATION_ID;
		    	
		        // setup builder
	    		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx).
	    				setAutoCancel(true).
	    				setOnlyAlertOnce(true).
	    				setPriority(1).
	    		 		setSmallIcon((ai < 21) ? DrawableIds.ic_launcher : NotificationIconIds.ic_notification).
	    				setContentTitle(title).
	    				setTicker(full_msg).
	    				setStyle(new NotificationCompat.BigTextStyle().bigText(full_msg)).
	    				setContentText(msg);
	    		
	    		// The launcher bitmap becomes the large icon only from API 21, where the small
	    		// icon is the separate notification icon.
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
		    	// From API 26 every notification must name a channel, so the default channel is
		    	// registered before posting; registering an existing id again does not create a
		    	// second channel.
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
	    				setContentTitle(title).
	    				setTicker(full_msg).
	    				setContentText(msg);
	    		
    			BitmapFactory.Options options = new BitmapFactory.Options();    			
    			notificationBuilder.setLargeIcon(
    					BitmapFactory.decodeResource(ctx.getResources(), DrawableIds.ic_launcher, options));
	    		
	    		notificationBuilder.setContentIntent(contentIntent);
		        
	    		mNotificationManager.notify(notificationId, notificationBuilder.build());
	        }
    	} catch (Exception ex) {
    		Log.e(TAG, "EXCEPTION: " + ex.getMessage());
    		Log.w(TAG, "WARNING: Problem sending notification!");
    	}
    }
}
