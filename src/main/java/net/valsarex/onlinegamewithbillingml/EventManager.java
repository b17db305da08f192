/*
 * Collects analytics events, keeps the unsent ones in shared preferences as a JSON array under
 * "events_cache", and sends them one at a time on a background thread that runs EventManagerTask.
 * The constructor only sets up the empty list, base parameters and preferences. initialize must
 * succeed, with a non-empty url, project and secret, before queueEvent or startProcessing do
 * anything. queueEvent adds the base parameters to an event, appends it, saves the cache and
 * starts the thread. The task reads events, firstPendingIndex and api directly, and calls
 * saveEvents after it settles each event.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import net.valsarex.onlinegame.util.ValsarexAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import com.util.log.DebugLogger;

/**
 * Event Manager - zarządzanie analizą zdarzeń.
 *
 */
public class EventManager {
    /** API */
    ValsarexAPI api;
    /** Lista zdarzeń. */
    public ArrayList events;
    /** Bazowe parametry. */
    public Bundle params;
    /** Preferencje aplikacji. */
    public SharedPreferences prefs;
    /** Flaga opcji debugowania. */
    public boolean debug = false;
    /** Kontekst aplikacji. */
    Context context = null;

    /** Flaga inicjalizacji. */
    boolean initialized = false;
    /** Pierwsze oczekujące zdarzenie. */
    protected int firstPendingIndex = 0;

    /** Wątek wysyłający zdarzenia. */
    private Thread processThread = null;

    /**
     * Konstruktor.
     * @param context - kontekst otwartej aplikacji
     */
    public EventManager(Context context) {
        this.context = context;

        DebugLogger.init(this.context);
        // The debug flag is read once here and is also handed to the API in initialize. All
        // logging inside "if (debug)" blocks follows this field.
        debug = DebugLogger.isDebug();

        if (debug) {
            Log.i("WSK:EventManager", "Event Manager created");
        }

        events = new ArrayList();
        params = new Bundle();

        // The file name is the package name plus "_preferences". For example, a package named a.b
        // reads and writes the file a.b_preferences.
        prefs = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        initialized = false;
    }

    /**
     * Inicjalizacja.
     * @param url adres API
     * @param project projekt w API
     * @param secret klucz podpisu
     */
    public void initialize(String url, String project, String secret) {
        // A second call is ignored, so url, project and secret cannot be changed after the first
        // successful call.
        if (initialized == false) {

            if (debug) {
                Log.i("WSK:EventManager", "Initializing...");
            }
            // If any argument is null or empty, initialized stays false, so a later call can
            // retry. Until then, queueEvent and startProcessing return without doing anything.
            if (url == null || url.equals("") || project == null || project.equals("") || secret == null || secret.equals("")) {
                if (debug) {
                    Log.e("WSK:EventManager", "ERROR: Event manager wrong parameters!");
                }
                initialized = false;
                return;
            }

            api = new ValsarexAPI(context);
            api.DEBUG = debug;
            api.setup(url, project, secret);

            try {
                // Only unsent events are ever written here, because saveEvents skips sent ones, so
                // everything restored is still pending. "[]" is what saveEvents writes when
                // nothing is pending.
                String events_data = prefs.getString("events_cache", "");
                if (events_data != null && !events_data.equals("") && !events_data.equals("[]")) {
                    JSONArray eventsArray = new JSONArray(events_data);

                    for (int ii = 0; ii < eventsArray.length(); ii++) {
                        JSONObject eventJSON = eventsArray.getJSONObject(ii);

                        AnalyticsEvent event = new AnalyticsEvent(eventJSON);
                        events.add(event);
                    }
                }

                Log.i("WSK:EventManager", "Events restored: " + events.size());
            }
            catch (Exception e) {
                DebugLogger.logError("WSK:EventManager", "Problem loading events list!", e);
            }

            // Restored events are not sent here. They go out when startProcessing or queueEvent
            // next starts the thread.
            initialized = true;
        }
        else {
            Log.i("WSK:EventManager", "Event Manager already initialized!");
        }
    }

    /**
     * Dodaj parametr do zdarzeń.
     * @param key nazwa parametru
     * @param value wartość parametru
     * @return Event Manager (aby ułatwić wywoływanie metod)
     */
    public EventManager addParam(String key, String value) {
        // A null key is ignored. A null value is stored as an empty string, so the null check in
        // queueEvent never drops a base parameter.
        if (key != null) {
            if (value == null) value = "";
            if (debug) {
                Log.i("WSK:EventManager", "Base parameter: " + key + "=" + value);
            }
            params.putString(key, value);
        }
        return this;
    }

    /**
     * Dodaj zdarzenie do kolejki - będzie ono wysłane w tle.
     * @param event zdarzenie
     */
    @SuppressWarnings("unchecked")
    public synchronized void queueEvent(AnalyticsEvent event) {

        // Events queued before a successful initialize are dropped, not buffered.
        if (event == null || initialized == false) return;

        if (debug) {
            Log.i("WSK:EventManager", "Send event: " + event.type);
        }

        // Base parameters fill in only the keys the event lacks. For example, base {user=1,
        // lang=pl} with event {lang=en} leaves lang=en and adds user=1.
        for (String key: params.keySet()) {
            if (!event.params.containsKey(key)) {
                String value = params.getString(key);
                if (value != null) event.addParam(key, value);
            }
        }

        events.add(event);
        // The event is saved before any send attempt, so a pending event outlives the process and
        // is restored by the next initialize.
        saveEvents();

        startProcessing();
    }

    /**
     * Uruchom wysyłanie.
     */
    public void startProcessing() {
        if (initialized == false) {
            if (debug) {
                Log.e("WSK:EventManager", "WARNING: Event manager not initialized!");
            }
            return;
        }

        // The task ends by itself once nothing is pending. The terminated reference is cleared so
        // that a new thread can be started.
        if (processThread != null && processThread.getState() == Thread.State.TERMINATED) {
            if (debug) {
                Log.i("WSK:EventManager", "{start} Process Task already terminated");
            }
            processThread = null;
        }
        if (processThread == null) {
            if (debug) {
                Log.i("WSK:EventManager", "{start} Starting Process Task...");
            }
            // Each new thread gets a fresh EventManagerTask, so its wait and backoff counters
            // start at zero.
            processThread = new Thread(new EventManagerTask(this));
            processThread.start();
        }
        else {
            if (debug) {
                Log.i("WSK:EventManager", "{start} Process Task already running!");
            }
        }
    }

    /**
     * Zatrzymaj wysyłanie.
     */
    public void stopProcessing() {
        if (debug) {
            Log.i("WSK:EventManager", "Stopping Event Manager process...");
        }

        if (processThread == null) {
            if (debug) {
                Log.i("WSK:EventManager", "> Process Task not running");
            }
        }
        else {
            // The thread state is logged without checking debug.
            Thread.State state = processThread.getState();

            if (state == Thread.State.RUNNABLE) {
                Log.i("WSK:EventManager", "> Thread: RUNNABLE");
            }
            if (state == Thread.State.BLOCKED) {
                Log.i("WSK:EventManager", "> Thread: BLOCKED");
            }
            if (state == Thread.State.NEW) {
                Log.i("WSK:EventManager", "> Thread: NEW");
            }
            if (state == Thread.State.TERMINATED) {
                Log.i("WSK:EventManager", "> Thread: TERMINATED");
            }
            if (state == Thread.State.TIMED_WAITING) {
                Log.i("WSK:EventManager", "> Thread: TIMED_WAITING");
            }
            if (state == Thread.State.WAITING) {
                Log.i("WSK:EventManager", "> Thread: WAITING");
            }

            // The interrupt breaks the task's sleep, which makes it leave its loop. processThread
            // is cleared so that the next startProcessing starts a new thread. A terminated thread
            // is left in place and cleared by startProcessing.
            if (state != Thread.State.TERMINATED) {
                processThread.interrupt();
                processThread = null;
            }
        }
    }

    /**
     * Zapisz listę zdarzeń do pamięci.
     */
    protected synchronized void saveEvents() {
        if (debug) {
            Log.i("WSK:EventManager", "{saveEventsList} Saving events list...");
        }

        if (prefs == null) return;
        try {
            JSONArray eventsArray = new JSONArray();
            // Sent events stay in the in-memory list but are left out of the cache.
            for (AnalyticsEvent event : (ArrayList<AnalyticsEvent>)events) {
                if (event.sent) continue;
                eventsArray.put(event.toJson());
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("events_cache", eventsArray.toString());
            // apply writes in the background and is available from API 9. Older versions use
            // commit, which writes synchronously.
            if (Build.VERSION.SDK_INT >= 9) {
                editor.apply();
            }
            else {
                editor.commit();
            }
        }
        catch (Exception e) {
            // On failure, the previously stored cache stays as it was.
            DebugLogger.logError("WSK:EventManager", "[ML] {saveEventsList} Problem saving events list!", e);
        }
    }
}
