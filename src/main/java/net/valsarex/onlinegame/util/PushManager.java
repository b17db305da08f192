/*
 * Keeps the app's push-notification subscription in step with a requested state. Callers set a
 * wanted status and tags through requestStatus, which saves them in the "PushManager" shared
 * preferences and starts a background thread running PushManagerTask; start does the same for
 * whatever was already saved. initialize runs before that thread starts: it loads the saved state,
 * registers the notification receiver, and gets the GCM and Azure hub instances, turning the
 * manager off if any step fails. The task reads and writes this object's status, tags and process
 * fields directly, so both threads share them.
 */
package net.valsarex.onlinegame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.util.log.DebugLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.Calendar;

public class PushManager {
	public static final String PROPERTY_REG_ID = 
			"pm_registration_id";
	private final static String PROPERTY_APP_VERSION = 
			"pm_app_version";
	private final static String PROPERTY_TAGS = 
			"pm_tags";
	private final static String PROPERTY_STATUS = 
			"pm_status";
	private final static String PROPERTY_TAGS_NEEDED = 
			"pm_tags_needed";
	private final static String PROPERTY_STATUS_NEEDED = 
			"pm_status_needed";
	private final static String PROPERTY_STATUS_UPDATE_TIME = 
			"pm_status_utime";
	private final static String PROPERTY_GCM_UPDATE_TIME = 
			"pm_gcm_utime";
	public static final String PREFERENCES_NAME = 
			"PushManager";
	
	public static final String EXTRA_MESSAGE = 
			"message";
	
	protected static final String TAG = "WSK:PushManager";
	
	/**
	 * These codes are used both for the current status and for status_needed; as status_needed,
	 * STATUS_NONE means no request is pending.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_SUBSCRIBED = 1;
	public static final int STATUS_UNSUBSCRIBED = 2;
	/**
	 * Compared with millisecond differences in getRegistrationId; 86,400,000 still fits in an int.
	 */
	public static final int REFRESH_SUBSCRIPTION_PERIOD = (24 * 60 * 60 * 1000); //24 hours in ms
	public static final int REFRESH_GCM_REG_PERIOD = (24 * 60 * 60 * 1000); //24 hours in ms
	public static final String TEST_MODE_TAG = "TEST";
	
	/**
	 * The task picks one of these from status_needed each time check_process is set.
	 */
	public static final int PROCESS_NONE = 0;
	public static final int PROCESS_SUBSCRIBE = 1;
	public static final int PROCESS_UNSUBSCRIBE = 2;
	/**
	 * Length of one sleep in the task's countdown; process_wait counts these steps, so a wait of
	 * 10 is about 10 seconds.
	 */
	public static final int PROCESS_DELAY = 1000; //1 s in ms
	
	public boolean DEBUG = false;		 		//debug data?
	public boolean enabled = true;				//availability
	private boolean initialized = false;		//already initialized?
	
	/**
	 * SENDER_ID, ENDPOINT and HUB_NAME must be set before the first initialize; an empty SENDER_ID
	 * turns the manager off, and the other two go to the NotificationHub constructor.
	 */
	public String SENDER_ID = "";			//Project ID used in GCM Services in Google API Console
	public String ENDPOINT = ""; 			//Notification endpoint name
	public String HUB_NAME = "";				//Name of the Azure Notification Hub
	GoogleCloudMessaging gcm = null;			//GCM instance
	NotificationHub hub = null;					//Azure Notification Hub instance
	
	private Context context = null;				//Application context
	public String tags = "";					//Current subscription tags
	public int status = STATUS_NONE;					//Current registration status
	/**
	 * Saved under PROPERTY_STATUS_NEEDED so a pending request survives a restart and is reloaded
	 * by initialize.
	 */
	int status_needed = STATUS_NONE;					//Registration status needed
	public String tags_needed = "";				//Subscription tags needed
	public long status_update_time = 0;			//Status last update time
	public long gcm_update_time = 0;			//GCM registration last update time
	
	//Process parameters
	int process = PROCESS_NONE;					//Process type
	/**
	 * process_retry picks the retry delay: 10 for the first six retries, then 60.
	 */
	int process_retry = 0;						//Retry counter in process
	int process_wait = 0;						//Time to next process retry in seconds
	
	private Thread ProcessThread = null;	//Process thread
	AsyncTask ProcessTask = null;
	/**
	 * Set by runProcessTask and cleared by the task at the top of a loop pass, so a request made
	 * while the thread runs makes it work out the process again.
	 */
	boolean check_process = false;		//Need check process
	
	//PushManagerTask object is used for process thread entry
	//It has method run() that will be executed in new thread created with ProcessThread
	
	public PushManager(Context c) {
		// Only stores the context; preferences and push services are not touched until initialize.
		context = c;
		
		DebugLogger.init(context);
		DEBUG = DebugLogger.isDebug();
		if (DEBUG) Log.i(TAG,"PushManager created");
		
		enabled = true;
		initialized = false;
	}
	
	/**
	 * Interrupts the thread if it has not ended and drops the reference so the next runProcessTask
	 * starts a new one. The task only reacts to the interrupt while sleeping between retries, or
	 * if a blocking call throws. The state lines are logged even when DEBUG is off.
	 */
	public void stop(){
		if (DEBUG) Log.i(TAG,"Stopping Process Task...");
		if (ProcessThread==null) {
			if (DEBUG) Log.i(TAG,"> Process Task not running");
		} else {
			Thread.State t = ProcessThread.getState();
			if (t==Thread.State.RUNNABLE) Log.i(TAG,"> Thread: RUNNABLE");
			if (t==Thread.State.BLOCKED) Log.i(TAG,"> Thread: BLOCKED");
			if (t==Thread.State.NEW) Log.i(TAG,"> Thread: NEW");
			if (t==Thread.State.TERMINATED) Log.i(TAG,"> Thread: TERMINATED");
			if (t==Thread.State.TIMED_WAITING) Log.i(TAG,"> Thread: TIMED_WAITING");
			if (t==Thread.State.WAITING) Log.i(TAG,"> Thread: WAITING");
			if (t!=Thread.State.TERMINATED) {
				ProcessThread.interrupt();
				ProcessThread = null;
			}
		}
	}
	
	/**
	 * A terminated thread is forgotten first so a new one can start. If a thread is still running,
	 * only check_process is set, and the running loop picks up the new status_needed on its next
	 * pass.
	 */
	public void runProcessTask() {
		//Check if task still running
		if (ProcessThread!=null) {
			if (ProcessThread.getState()==Thread.State.TERMINATED) {
				if (DEBUG) Log.i(TAG,"{runProcessTask} Process Task already terminated");
				ProcessThread = null;
			}
		}
		//Process Task Thread not running?
		if (ProcessThread==null) {
			if (DEBUG) Log.i(TAG,"{runProcessTask} Starting Process Task...");
			//Initialize if not yet initialized
			if (!initialized) initialize();
			if (!enabled) {
				if (DEBUG) Log.i(TAG, "{runProcessTask} Push Manager disabled!");
			} else {
					// Must be set before start(), or the first loop pass would find no process and
					// end the task.
					check_process = true; //Set check - can be done any modification of tags/status
					ProcessThread = new Thread(new PushManagerTask(this));
					ProcessThread.start();
			}
		} else {
			if (DEBUG) Log.i(TAG,"{runProcessTask} Process Task already running!");
			check_process = true;
		}
	}

	/**
	 * Each stage runs only if the ones before it left enabled true, so the first failure stops the
	 * chain. initialized is set even when disabled, so later calls do not try again.
	 */
	private void initialize() {
		if (!initialized) {
			if (DEBUG) Log.i(TAG,"Initializing...");
			int sdk = Build.VERSION.SDK_INT;
			// SDK 8 and below: marked initialized but disabled, so runProcessTask never starts the
			// thread.
			if (sdk<=8) {
				initialized = true;
				enabled = false;
				if (DEBUG) Log.w(TAG,"Unsupported API version: "+ sdk);
				if (DEBUG) Log.w(TAG,"Push Manager disabled!");
			} else {
				//Read status and tags from preferences
				status = STATUS_NONE; status_needed = STATUS_NONE;
				tags = ""; tags_needed = "";
				status_update_time = 0; 
				
				// The defaults set just above stay in place if reading the preferences throws.
				try {
					SharedPreferences prefs = getGCMPreferences();
					status = prefs.getInt(PROPERTY_STATUS, STATUS_NONE);
					status_needed = prefs.getInt(PROPERTY_STATUS_NEEDED, STATUS_NONE);
					status_update_time = prefs.getLong(PROPERTY_STATUS_UPDATE_TIME, 0L);
				    tags = prefs.getString(PROPERTY_TAGS, "");
				    tags_needed = prefs.getString(PROPERTY_TAGS_NEEDED, "");
				} catch(Exception e) {
					if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
					if (DEBUG) Log.w(TAG,"WARNING: Problem reading status and tags parameters!");
				}
				if (DEBUG) Log.i(TAG,"* Status: "+status+" needed: "+status_needed);
				if (DEBUG) Log.i(TAG,"* Tags: ["+tags+"] needed: ["+ tags_needed+"]");
				// Saved state says subscribed but no request is pending: if the GCM ID is missing,
				// expired or from another app version, queue a resubscribe with the same tags and
				// save it, so the next task run registers again.
				if (status==STATUS_SUBSCRIBED && status_needed==STATUS_NONE) {
					String registrationId = getRegistrationId();
					if (registrationId == null || registrationId.length()==0) {
						if (DEBUG) Log.w(TAG,"GCM registration ID undefined! (app version changed/data deleted)");
						if (DEBUG) Log.w(TAG,"Need to resubscribe!");
						status_needed = STATUS_SUBSCRIBED;
						tags_needed = tags;
						saveStatusNeeded();
					}
				}
				//Register receiver for registration and notification
				if (SENDER_ID.equals("")) {
					if (DEBUG) Log.w(TAG,"WARNING: Google API project (SENDER_ID) not defined!");
					enabled = false;
				} else { 
					try {
						// Registers PushNotificationsReceiver to handle incoming notifications for
						// SENDER_ID.
						NotificationsManager.handleNotifications(context, SENDER_ID, PushNotificationsReceiver.class);
					} catch (Exception e) {
						if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
						if (DEBUG) Log.w(TAG,"WARNING: Can't handle notifications with Azure Notifications Manager!");
						enabled = false;
					}
				}
				if (enabled) {
					//Get instance of GCM
					try {
						gcm = GoogleCloudMessaging.getInstance(context);
					} catch(Exception e) {
						if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
						if (DEBUG) Log.w(TAG,"WARNING: Can't get instance of Google Cloud Messaging!");
						gcm = null;
						enabled = false;
					}
				}
				//Create Azure Notification Hubs if enabled so far
				if (enabled) {
					try {
						logCurrentTime();
						if (DEBUG) Log.i(TAG,"Setting up Azure notification hub...");
						hub = new NotificationHub(HUB_NAME, ENDPOINT, context);
						//The connection string holds the access key, so its value is not logged
						if (DEBUG && hub!=null) Log.i(TAG,"# Connection string = (hidden)");
						if (DEBUG && hub!=null) Log.i(TAG,"# Notification Hub Path = "+hub.getNotificationHubPath());
					} catch (Exception e) {
						if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
						if (DEBUG) Log.w(TAG,"WARNING: Can't prepare Azure Notification Hub!");
						hub = null;
						enabled = false;
					}
				}
				initialized = true;
				if (DEBUG && enabled) Log.i(TAG,"Initialized successfilly!");
				if (DEBUG && !enabled) Log.w(TAG,"Initialized, but disabled!");
			}
		} else {
			Log.i(TAG,"Push Manager already initialized!");
		}
	}

	/**
	 * Returns the stored ID, or "" when none is stored, the app version differs, or the ID is
	 * older than REFRESH_GCM_REG_PERIOD. It also reloads gcm_update_time. Example: stored at T and
	 * read at T+86,400,001 ms, the age is over 86,400,000, so it returns "".
	 */
	public String getRegistrationId(){
		//Check and extract registration ID
	    final SharedPreferences prefs = getGCMPreferences();		
	    //Extract subscription information - registration ID, app version, registration and update time
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    gcm_update_time = prefs.getLong(PROPERTY_GCM_UPDATE_TIME, 0L);
	    if (registrationId==null || registrationId.length()==0) {
	        if (DEBUG) Log.i(TAG,"{getRegistrationId} Registration not found!");
	        registrationId="";
	    } else {
		    //Check if app was updated
		    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		    int currentVersion = getAppVersion();
		    // getAppVersion returns -1 on failure, which skips this check; the MIN_VALUE default
		    // never equals a real versionCode, so a missing saved version counts as changed.
		    if (registeredVersion != currentVersion && currentVersion>=0) {
		        if (DEBUG) Log.i(TAG, "{getRegistrationId} App version changed!");
		        registrationId="";
		    } else {
		    	//Check if registration ID refresh needed
		    	long current_time = getCurrentMillis();
		    	// A time of 0 means never stored, so it counts as expired; a current_time of 0
		    	// means the clock read failed, and then the age check is skipped.
		    	if (gcm_update_time == 0L || (current_time>0 && current_time - gcm_update_time > REFRESH_GCM_REG_PERIOD)) {
		    		if (DEBUG) Log.i(TAG, "{getRegistrationId} Old registration ID expired (need to refresh)!");
		    		registrationId="";
		    	}
		    }
	    }
	    return registrationId;
	}

	private SharedPreferences getGCMPreferences() {
	    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the package versionCode, or -1 if it can't be read.
	 */
	private int getAppVersion() {
		int version = -1;
		try {      
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
			if (DEBUG) Log.i(TAG,"{getAppVersion} versionCode="+version);
		} catch(Exception e) {
			if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
			if (DEBUG) Log.w(TAG,"WARNING: Could not get package version!");
		}
	    return version;
	}

	/**
	 * Saves the ID together with the app version and the time, the three values getRegistrationId
	 * checks.
	 */
	final void storeRegistrationId(String regId) {
	    final SharedPreferences prefs = getGCMPreferences();
	    int appVersion = getAppVersion();
	    if (DEBUG) Log.i(TAG, "Saving regId on app version " + appVersion);
	    try {
	    	gcm_update_time = getCurrentMillis();	    	
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(PROPERTY_REG_ID, regId);
		    editor.putInt(PROPERTY_APP_VERSION, appVersion);
		    editor.putLong(PROPERTY_GCM_UPDATE_TIME, gcm_update_time);
		    applySharedPreferences(editor);
	    } catch(Exception e) {
	    	if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
	    	if (DEBUG) Log.w(TAG,"WARNING: Problem saving RegId anf AppVersion!");
	    }
	}
	
	public void start(){
		if (DEBUG) Log.i(TAG,"Starting Push Manager...");
		initialize();
		runProcessTask();
	}
	
	/**
	 * The request is saved before the task runs so it survives if the process dies. Null tags
	 * become "".
	 */
	public void requestStatus(int requested_status, String requested_tags){
		if (DEBUG) Log.i(TAG,"Requested status: "+requested_status+" tags: ["+requested_tags+"]");
		status_needed = requested_status;
		tags_needed = (requested_tags==null)?"":requested_tags;
		saveStatusNeeded();
		//Try subscribe/unsubscribe
		runProcessTask();
	}
	
	/**
	 * Saves the pending request only; the current status is saved separately by saveStatus.
	 */
	final void saveStatusNeeded(){
		if (DEBUG) Log.i(TAG,"Saving needed status...");
	    try {
		    final SharedPreferences prefs = getGCMPreferences(); 
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(PROPERTY_TAGS_NEEDED, tags_needed);
		    editor.putInt(PROPERTY_STATUS_NEEDED, status_needed);
		    applySharedPreferences(editor);
	    }catch(Exception e) {
	    	if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
	    	if (DEBUG) Log.w(TAG,"WARNING: Problem saving needed status and tags parameters!");
	    }
	}
	
	/**
	 * Also stamps status_update_time with the save time.
	 */
	final void saveStatus(){
		if (DEBUG) Log.i(TAG,"Saving current status...");
	    try {
	    	status_update_time = getCurrentMillis();
	    	final SharedPreferences prefs = getGCMPreferences();
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(PROPERTY_TAGS, tags);
		    editor.putInt(PROPERTY_STATUS, status);
		    editor.putLong(PROPERTY_STATUS_UPDATE_TIME, status_update_time);
		    applySharedPreferences(editor);
	    }catch(Exception e) {
	    	if (DEBUG) Log.e(TAG,"EXCEPTION: "+e.getMessage());
	    	if (DEBUG) Log.w(TAG,"WARNING: Problem saving current status and tags parameters!");
	    }
	}
	
	/**
	 * Returns 0 if the time can't be read; callers treat 0 as unknown.
	 */
	public static long getCurrentMillis(){
		long time = 0;
		try {
			time = Calendar.getInstance().getTimeInMillis();
		} catch(Exception e) {
			DebugLogger.logError(TAG,"Problem getting current time in mills!", e);
		}
		return time;
	}
	
	public void checkSubscription(){
		// Only a subscription that already exists is renewed, with the same tags; otherwise
		// nothing happens.
		if (status==STATUS_SUBSCRIBED) { //Re-subscribe (if need) only if previously subscribed
			if (DEBUG) Log.i(TAG,"Checking subscription state...");
			String registrationId = getRegistrationId();
			if (registrationId == null || registrationId.length()==0) {
				if (DEBUG) Log.i(TAG,"GCM registration empty or expired! Need resubscribe...");
				requestStatus(STATUS_SUBSCRIBED, tags); //Request again the same tags
			}
		}
	}
	
	final void logCurrentTime(){
		if (DEBUG) {
			// strftime-style pattern understood by android.text.format.Time.format.
			String myFormat = "%Y-%m-%dT %H:%M:%S";
			String myTimezone = Time.getCurrentTimezone();
			Time myTime = new Time(myTimezone);
			myTime.setToNow();
			if (DEBUG) Log.i(TAG,"*** [" + myTime.format(myFormat) + "] (" + myTimezone + ") ***");
		}
	}

	private void applySharedPreferences(SharedPreferences.Editor editor) {
		// apply writes to disk in the background; commit, used on older SDKs, writes before
		// returning.
		if (Build.VERSION.SDK_INT>=9) {
	        editor.apply();
	    } else
		{
			editor.commit();
		}
	}
	
}
