/*
 * Runs the sending loop for an EventManager. Each pass either sleeps one second to count down
 * waitSeconds, or sends the first unsent event in queue order through the API "track" action. On
 * success, the event is marked sent, saved, and its feedback is broadcast. error_code 0 is treated
 * as a transport failure and retried after a growing wait. Any other API error marks the event
 * sent so that it is dropped. The loop ends when no unsent event remains, when a sleep is
 * interrupted, or on any exception.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import net.valsarex.onlinegame.util.Util;

import com.util.log.DebugLogger;

/**
 * Wątek wykonujący zapisane zdarzenia.
 *
 */
public class EventManagerTask implements Runnable {
    final EventManager manager;

    /**
     * Only read by this loop. It is checked once per pass.
     */
    public boolean stopRequested;
    /**
     * Number of one-second sleeps left before the next send attempt.
     */
    private int waitSeconds;
    /**
     * Extra delay that grows by 4 seconds with each consecutive transport failure. Any other
     * outcome resets it to zero.
     */
    private int backoffSeconds;

    public EventManagerTask(EventManager manager) {
        this.manager = manager;
        stopRequested = false;
        waitSeconds = 0;
        backoffSeconds = 0;
    }

    @Override
    public void run() {

        // Checked again because the thread runs independently of the caller that started it.
        if (manager.initialized == false) {
            if (manager.debug) {
                Log.e("WSK:EventManager", "WARNING: Event manager not initialized!");
            }
            return;
        }

        if (manager.debug) {
            Log.i("WSK:EventManager", "{EventManagerTask} Running...");
        }

        try {

            while (!stopRequested) {
                // Waiting is done one second per pass, so waitSeconds = 10 means ten passes of
                // sleeping before the next attempt.
                if (waitSeconds > 0) {
                    waitSeconds--;
                    try {
                        if (manager.debug) {
                            Log.i("WSK:EventManager", "{EventManagerTask} Wait: " + waitSeconds);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        if (manager.debug) {
                            Log.e("WSK:EventManager", "EXCEPTION: " + e.getMessage());
                        }
                        if (manager.debug) {
                            Log.w("WSK:EventManager", "WARNING: {EventManagerTask} Sleep interrupted!");
                        }
                        // An interrupt, for example from stopProcessing, ends the loop. Unsent
                        // events remain for a later thread.
                        break;
                    }
                    continue;
                }

                AnalyticsEvent waitingEvent = null;
                // Sent events at the front move firstPendingIndex forward; the first unsent event
                // is the next to send, so events go out in the order they were queued.
                for (int ii = manager.firstPendingIndex; ii < manager.events.size(); ii++) {
                    if (((AnalyticsEvent) manager.events.get(ii)).sent) {
                        manager.firstPendingIndex = ii + 1;
                    } else {
                        waitingEvent = (AnalyticsEvent) manager.events.get(ii);
                        break;
                    }
                }

                if (waitingEvent != null) {
                    if (manager.debug) {
                        Log.i("WSK:EventManager", "{EventManagerTask} Sending: " + waitingEvent.type);
                    }

                    // When offline, the next attempt comes after 10 seconds and the backoff is
                    // reset.
                    if (!Util.checkNetwork(manager.context)) {
                        if (manager.debug) {
                            Log.w("WSK:EventManager", "WARNING: No network connection!");
                        }
                        waitSeconds = 10;
                        backoffSeconds = 0;
                        continue;
                    }

                    // The request carries the event type, its time and then each non-null event
                    // parameter.
                    manager.api.action("track");
                    manager.api.set("event", waitingEvent.type);
                    manager.api.set("time", String.valueOf(waitingEvent.time));

                    for (String key : waitingEvent.params.keySet()) {
                        String value = waitingEvent.params.getString(key);
                        if (value != null) manager.api.set(key, value);
                    }
                    manager.api.request();

                    if (manager.api.success) {
                        if (manager.debug) {
                            Log.i("WSK:EventManager", "{EventManagerTask} Event successfully sent!");
                        }

                        waitingEvent.sent = true;
                        manager.saveEvents();

                        // "feedback" names response fields, separated by commas. Each named
                        // field's value is copied into an intent extra of the same name. For
                        // example, "coins,level" adds the extras coins and level next to event and
                        // feedback. Empty names from ",," are skipped.
                        String feedback = manager.api.get("feedback");
                        if (feedback != null && feedback.length() > 0) {
                            if (manager.debug) {
                                Log.w("WSK:EventManager", "{EventManagerTask} Sending feedback intent...");
                            }
                            if (manager.debug) {
                                Log.w("WSK:EventManager", "{EventManagerTask} Feedback: " + feedback);
                            }
                            Intent intent = new Intent("EVENT_MANAGER_FEEDBACK");
                            intent.putExtra("event", waitingEvent.type);
                            intent.putExtra("feedback", feedback);

                            String[] feedback_fields = feedback.split(",");
                            for (String field_name : feedback_fields) {
                                if (field_name == null || field_name.length() == 0)
                                    continue;

                                intent.putExtra(field_name, manager.api.get(field_name));
                            }

                            // The broadcast stays inside the app process, with the action
                            // EVENT_MANAGER_FEEDBACK.
                            LocalBroadcastManager.getInstance(manager.context).sendBroadcast(intent);
                        }

                        backoffSeconds = 0;
                    } else if (manager.api.error_code == 0) {
                        if (manager.debug) {
                            Log.w("WSK:EventManager", "{EventManagerTask} Event sending error - network problem!");
                        }
                        backoffSeconds += 4;
                        waitSeconds = 4 + backoffSeconds;
                    } else {
                        if (manager.debug) {
                            Log.w("WSK:EventManager", "{EventManagerTask} Event sending error: API error = " + manager.api.error_code + " / " + manager.api.error_details + " / " + manager.api.error_str);
                        }

                        // Marking the event sent drops it from the cache and stops retries. The
                        // next event follows after 2 seconds.
                        waitingEvent.sent = true;
                        manager.saveEvents();

                        waitSeconds = 2;
                        backoffSeconds = 0;
                    }

                } else {
                    if (manager.debug) {
                        Log.i("WSK:EventManager", "{EventManagerTask} Nothing to do - finishing!");
                    }
                    // With nothing pending, the thread ends. startProcessing starts a new one when
                    // needed.
                    break;
                }
            }

        }
        catch (Exception e) {
            // Any exception ends the thread. Pending events stay in the list and the cache.
            DebugLogger.logError("WSK:EventManager", "[ML] {EventManagerTask} Exception occured!", e);
            if (manager.debug) {
                Log.w("WSK:EventManager", "WARNING: {EventManagerTask} Task interrupted!");
            }
        }

        if (manager.debug) {
            Log.i("WSK:EventManager", "{EventManagerTask} Finished!");
        }

    }

}
