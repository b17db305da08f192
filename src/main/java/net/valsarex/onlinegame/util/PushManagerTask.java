/*
 * Runs on PushManager's background thread and drives the subscription toward status_needed. When
 * check_process is set, it compares the needed status and tags with the current ones and either
 * stops or picks a subscribe or unsubscribe process. Between tries it counts process_wait down one
 * second per loop pass. Subscribing gets a GCM ID, reusing a fresh cached one or registering a new
 * one, then registers it on the Azure hub with tags_needed; unsubscribing unregisters from both
 * services. On success it saves the new status and clears the request; on failure it keeps
 * retrying with no limit until done or stopped.
 */
package net.valsarex.onlinegame.util;

import android.util.Log;

import com.microsoft.windowsazure.messaging.Registration;

public class PushManagerTask implements Runnable {
	
	public PushManagerTask(PushManager pm) {
        pushManager = pm;
        stopped = false;
    }
	
	final PushManager pushManager;
    /**
     * volatile so a set from another thread is seen at the top of the next loop pass.
     */
    public volatile boolean stopped;
	
	/**
	 * Each pass works out the process if needed, then either waits one second, makes one attempt,
	 * or ends. Any exception that escapes ends the thread, and a later runProcessTask starts a new
	 * one.
	 */
	@Override
	public void run() {
		String regId = "";
		if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Running...");
		boolean done;
		
		try {
			done = false;
			while (!done && !stopped) {
				if (pushManager.check_process) {
					//Reset process parameters
					pushManager.process = PushManager.PROCESS_NONE;
					// Cleared before deciding, so a request that arrives during the attempt sets
					// it again and is handled on a later pass.
					pushManager.check_process = false; //Clear check
					
					//Determine process type
					if (pushManager.status_needed==PushManager.STATUS_NONE) {
						// No request pending, so the thread ends.
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Nothing to do...");
						done = true;
						continue;
					} else if (pushManager.status_needed==PushManager.STATUS_UNSUBSCRIBED && pushManager.status==PushManager.STATUS_UNSUBSCRIBED) {
						// Already in the wanted state: the request is cleared and saved, and no
						// network call is made.
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Already unsubcribed...");
						pushManager.status_needed = PushManager.STATUS_NONE; //No more status needed
						pushManager.saveStatusNeeded();
						done = true;
						continue;
					} else if (pushManager.status_needed==PushManager.STATUS_SUBSCRIBED && pushManager.status==PushManager.STATUS_SUBSCRIBED 
							&& pushManager.tags_needed!=null && pushManager.tags!=null && pushManager.tags_needed.equals(pushManager.tags)) {
						// Tags are compared as whole strings, so any text difference leads to a
						// new registration; the same tags with an expired or missing ID also fall
						// through to subscribe.
						regId = pushManager.getRegistrationId(); //(return fresh reg.ID or blank!)
						if (regId!=null && regId.length()>0) {
							if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Already subcribed for requested tags!");
							pushManager.status_needed = PushManager.STATUS_NONE; //No more status needed
							pushManager.tags_needed = "";
							pushManager.saveStatusNeeded();
							done = true;
							continue;
						} else {
							if (pushManager.DEBUG) Log.w(PushManager.TAG,"{PushManagerTask} Resubscribe needed!");
						}
					}
					if (pushManager.status_needed==PushManager.STATUS_SUBSCRIBED) {
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Need to subscribe");
						pushManager.process = PushManager.PROCESS_SUBSCRIBE;
						pushManager.process_retry = 0;
						pushManager.process_wait = 0;
					}
					if (pushManager.status_needed==PushManager.STATUS_UNSUBSCRIBED) {
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Need to unsubscribe");
						pushManager.process = PushManager.PROCESS_UNSUBSCRIBE;
						pushManager.process_retry = 0;
						pushManager.process_wait = 0;
					}
				} 
				
				//Wait before retry
				if (pushManager.process_wait>0) {
					// Example: with process_wait 10 the loop makes ten one-second passes before
					// the next attempt; an interrupt during sleep ends the task.
					pushManager.process_wait--;
					//Try sleep one second
					try {
						Thread.sleep(PushManager.PROCESS_DELAY);
					} catch(InterruptedException e) {
						if (pushManager.DEBUG) Log.e(PushManager.TAG,"EXCEPTION: "+e.getMessage());
						if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Sleep interrupted!");
						done = true;
					}
					continue;
				}
				
				//Execute depending on process type (if no pause)
				if (pushManager.process==PushManager.PROCESS_NONE) {
					// Reached when no process was chosen, for example when status_needed holds a
					// value other than the three handled above.
					if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} No process - stopping task");
					done = true;
				} else if (pushManager.process==PushManager.PROCESS_SUBSCRIBE) {
					//SUBSCRIBE PROCESS (RegisterGCM/RegisterAzure)
					if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Starting subscribe process...");
					
					//Get GCM registration ID or register new
					boolean regGCM = false;
					// regGCM marks a newly registered ID, so only new IDs are stored and a reused
					// ID keeps its original timestamp.
					regId = pushManager.getRegistrationId();
					if (regId.length()==0) {
						regGCM = true;
						try {
							//Register new registration ID in GCM
							regId = pushManager.gcm.register(pushManager.SENDER_ID);
						} catch(Exception ex) {
							if (pushManager.DEBUG) Log.e(PushManager.TAG,"EXCEPTION: "+ex.getMessage());
							if (pushManager.DEBUG) ex.printStackTrace();
							if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Problem registering GCM!");
						}
					}
					// An empty ID skips Azure and goes to the retry code below.
					if (regId.length()<=0) {
						if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} GCM registration ID undefined!"); //RETRY
					} else {
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} GCM registration ID: "+regId);
						if (regGCM)	pushManager.storeRegistrationId(regId);
						//Try to register on Azure hub
						Registration AzureRegistration = null;
						try {
							//Register each time (refresh)
							pushManager.logCurrentTime();
							if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Trying register on Azure...");
							// Empty tags register with an empty tag array, that is, without tags.
							if (pushManager.tags_needed.equals("")) {
								AzureRegistration = pushManager.hub.register(regId, new String[0]);
							} else {
								AzureRegistration = pushManager.hub.register(regId, pushManager.tags_needed);
							}
						} catch(Exception ex) {
							if (pushManager.DEBUG) Log.e(PushManager.TAG,"EXCEPTION: "+ex.getMessage());
							if (pushManager.DEBUG) ex.printStackTrace();
							if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Problem registering on Azure!");
						}
						// A null registration means the Azure call threw; it is then retried with
						// the same ID, already stored if it was new.
						if (AzureRegistration!=null) {
							//Set status and tags in manager and save it
							if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Azure registration done! ID: "+AzureRegistration.getRegistrationId());
							pushManager.status = PushManager.STATUS_SUBSCRIBED;
							pushManager.tags = pushManager.tags_needed; //Assume list was set correctly
							// Current status is saved before the request is cleared, so if the app
							// stops between the two saves, the request is still pending and is
							// simply found satisfied on the next run.
							pushManager.saveStatus();
							//Clear requested status
							pushManager.status_needed = PushManager.STATUS_NONE;
							pushManager.tags_needed = "";
							pushManager.saveStatusNeeded();
							//Done
							done = true;
							continue;
						} //RETRY
					}
					//Retry -- calculate wait time - 10 seconds or 1 minute
					pushManager.process_retry++;
					if (pushManager.process_retry<=6) pushManager.process_wait = 10;
					else pushManager.process_wait = 60;
					if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Retry later! Try index: "+pushManager.process_retry+" wait: "+(pushManager.process_wait));
					continue;
				} else if (pushManager.process==PushManager.PROCESS_UNSUBSCRIBE) {
					//UNSUBSCRIBE PROCESS (Unregister Azure/Unregister GCM)
					if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Starting unsubscribe process...");
					
					//Try to unregister on Azure hub
					boolean AzureUnregistered = false;
					// Both services are called on every attempt, and both must succeed on the same
					// pass; if either fails, both are tried again.
					try {
						pushManager.logCurrentTime();
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Unregister Azure");
						pushManager.hub.unregister();
						AzureUnregistered = true;
					} catch(Exception ex) {
						if (pushManager.DEBUG) Log.e(PushManager.TAG,"EXCEPTION: "+ex.getMessage());
						if (pushManager.DEBUG) ex.printStackTrace();
						if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Problem unregistering on Azure!");
					}
					
					boolean GCMUnregistered = false;
					try {
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Unregister GCM");
						pushManager.gcm.unregister();
						GCMUnregistered = true;
					} catch(Exception ex) {
						if (pushManager.DEBUG) Log.e(PushManager.TAG,"EXCEPTION: "+ex.getMessage());
						if (pushManager.DEBUG) ex.printStackTrace();
						if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Problem unregistering on GCM!");
					}
					
					if (AzureUnregistered && GCMUnregistered) {
						if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Unregistered succesfully!");
						//Set status and tags in manager and save it
						pushManager.status = PushManager.STATUS_UNSUBSCRIBED;
						pushManager.tags = ""; 
						pushManager.saveStatus();
						//Clear requested status
						pushManager.status_needed = PushManager.STATUS_NONE;
						pushManager.tags_needed = "";
						pushManager.saveStatusNeeded();
						//Done
						done = true;
						continue;
					}
					//Retry -- calculate wait time - 10 seconds or 1 minute
					pushManager.process_retry++;
					if (pushManager.process_retry<=6) pushManager.process_wait = 10;
					else pushManager.process_wait = 60;
					if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Retry later! Try index: "+pushManager.process_retry+" wait: "+(pushManager.process_wait));
					continue;
				}
				
				// Reached only if process holds a value other than the three codes.
				if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Something wrong in logic!...");
				done = true; continue;
			} //while (!done)
			

		} catch(Exception e) {
			// Logs only; the thread then ends with the request still saved as pending.
			if (pushManager.DEBUG) Log.e(PushManager.TAG,"EXCEPTION: "+e.getMessage());
			if (pushManager.DEBUG) Log.w(PushManager.TAG,"WARNING: {PushManagerTask} Task interrupted!");
		}
		if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Finished!");
	}  //Runnable.run()

	//Stops the task
    public synchronized void stop() {
        // Only sets the flag; the loop ends after its current pass, which can include a one-second
        // sleep or a blocking network call.
        if (pushManager.DEBUG) Log.i(PushManager.TAG,"{PushManagerTask} Stopping task...");
        stopped = true;
    }
	
}
