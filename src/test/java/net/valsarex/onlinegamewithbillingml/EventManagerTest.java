/*
 * Drives EventManager against a local GameServer on port 8090, which writes each request and its
 * answer as one JSON line to RECEIVED. tracked polls that file and keeps only the lines whose guid
 * matches the app's stored GUID. Each test deletes the file first, then starts a manager, either
 * through MlGameActivity via AppLauncher or directly through startManager. @After stops the
 * manager and the server so retries do not run into the next test. The checks cover event order,
 * error codes, the fields of the install request and what stays in events_cache after failures;
 * polling with 100 ms sleeps lets the other threads catch up.
 */
package net.valsarex.onlinegamewithbillingml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.brasalio.game.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics events sent to the API server stand-in; the queue kept, retried and dropped. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

	/**
	 * GameServer is given this as its output file, and the tests read each line as an object
	 * holding a request and an answer. The relative path resolves against the working directory of
	 * the test run.
	 */
	private static final File RECEIVED = new File("target/gameserver/events-test.jsonl");

	private final Context context = RuntimeEnvironment.getApplication();
	private GameServer server;
	private EventManager manager;

	/**
	 * The manager stops first so its retry loop ends before the server goes away. Otherwise a
	 * queued event could keep retrying on port 8090 into a later test; tracked's guid filter is
	 * there to tolerate such leftovers.
	 */
	@After
	public void stop() {
		if (manager != null) manager.stopProcessing();
		if (server != null) server.stop();
	}

	/** The manager as MlGameActivity.initHook sets it up, restoring the kept events. */
	private EventManager startManager() {
		// The three values come from string resources, and the code goes through
		// PurchaseActivity.cleanKey before use. The restart test calls startProcessing explicitly
		// after this.
		EventManager started = new EventManager(context);
		started.initialize(context.getString(R.string.event_manager_url), context.getString(R.string.event_manager_project),
				net.prisavia.PurchaseActivity.cleanKey(context.getString(R.string.event_manager_code)));
		return started;
	}

	/**
	 * This replaces the field without stopping an earlier server, so a caller that starts another
	 * server on 8090 stops the old one first.
	 */
	private void startServer(File data) throws Exception {
		server = new GameServer(data, RECEIVED);
		server.start(8090);
	}

	/**
	 * This is the default preferences file (package name plus _preferences), where the app keeps
	 * GUID, ad_id, the referrer_* fields, rate_requests_limit and events_cache.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
	/** The track requests of this app's events that the server stand-in got. */
	private final List<JSONObject> requests = new ArrayList<JSONObject>();

	/**
	 * "event:error_code" of each, once there are count. Events of other runs still retrying on the
	 * port (another guid) are left out.
	 */
	private List<String> tracked(int count) throws Exception {
		List<String> events = new ArrayList<String>();
		// It polls up to 200 times at 100 ms, about 20 s, rebuilding both lists from the whole
		// file on every pass. It stops as soon as count events are seen, or else returns what it
		// found, so the assertion shows the shortfall.
		for (int i = 0; i < 200 && events.size() < count; i++) {
			Thread.sleep(100);
			events.clear();
			requests.clear();
			if (!RECEIVED.exists()) continue;
			try {
				for (String line : Files.readAllLines(RECEIVED.toPath())) {
					JSONObject entry = new JSONObject(line);
					if (!entry.getJSONObject("request").optString("guid").equals(prefs.getString("GUID", ""))) continue;
					requests.add(entry.getJSONObject("request"));
					events.add(entry.getJSONObject("request").optString("event") + ":" + entry.getJSONObject("answer").optInt("error_code"));
				}
			} catch (org.json.JSONException lineBeingWritten) {
				events.clear();
			}
		}
		return events;
	}

	/**
	 * These are events the manager still holds for sending; the tests only search the raw text for
	 * event names.
	 */
	private String cache() {
		return prefs.getString("events_cache", "");
	}

	@Test
	public void playSendsTheInstallEventWithTheAdvertisingIdAndItsFeedbackResetsTheReferrer() throws Exception {
		RECEIVED.delete();
		startServer(new File("stubs/gameserver/data.properties"));
		// Launching starts the activity's own EventManager and fetches the advertising id in the
		// background, so the test waits until ad_id is stored.
		MlGameActivity activity = (MlGameActivity) AppLauncher.launch();
		idleUntil(() -> !prefs.getString("ad_id", "").isEmpty());
		// A second call returns the same id, because the client keeps one id in its own
		// preferences once made.
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		assertEquals(adId, prefs.getString("ad_id", ""));
		manager = activity.eventManager;

		activity.mainMenuPlayClick(null);
		assertEquals(Arrays.asList("install:0"), tracked(1));
		JSONObject install = requests.get(0);
		// The fields are joined so one assertion shows them all. 100 and default are the channel
		// and method the app falls back to when no referrer arrived.
		assertEquals("android/" + adId + "/100/default/" + prefs.getString("GUID", ""), install.getString("platform") + "/"
				+ install.getString("adid") + "/" + install.getString("referrer_channel") + "/"
				+ install.getString("referrer_method") + "/" + install.getString("guid"));

		// The server's feedback for install resets the referrer, which the next event carries: the
		// visit of a signed-in player (uid cookie) to a game page, whose feedback sets the rate limit.
		idleUntil(() -> prefs.getString("referrer_method", "").equals("feedback"));
		assertEquals("promo/spring", prefs.getString("referrer_channel", "") + "/" + prefs.getString("referrer_extra", ""));
		CookieManager.getInstance().setCookie("http://m.game.example/", "uid=1001");
		// The client is called directly with onPageFinished, which sends the visit event without
		// any real page load.
		WebView webView = webView(activity.getWindow().getDecorView());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://m.game.example/");
		assertEquals(Arrays.asList("install:0", "visit:0"), tracked(2));
		// The second request carries the channel set by the install feedback (promo) and the uid
		// from the cookie (1001).
		assertEquals("promo/1001", requests.get(1).getString("referrer_channel") + "/" + requests.get(1).getString("uid"));
		idleUntil(() -> prefs.getInt("rate_requests_limit", -1) == 5);
		assertEquals(5, prefs.getInt("rate_requests_limit", -1));
	}

	/**
	 * It runs up to 50 rounds of 100 ms, about 5 s, and drains the main looper each time so posted
	 * callbacks run. If time runs out it returns silently, and the next assertion reports the
	 * failure.
	 */
	private static void idleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A depth-first walk returns the first WebView found, or null. The loop condition also guards
	 * the cast, so a view that is not a group ends its branch at once.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void eventsKeptAcrossARestartAreSentInOrder() throws Exception {
		RECEIVED.delete();
		manager = startManager();
		// No server: the first try fails, and the screen closes while the queue waits to retry.
		for (String type : new String[] {"moregames", "rate", "reg"}) manager.queueEvent(new AnalyticsEvent(type));
		// The two seconds give the first attempt time to fail while the events are still kept
		// before the manager stops.
		Thread.sleep(2000);
		manager.stopProcessing();

		startServer(new File("stubs/gameserver/data.properties"));
		// A new manager restores the kept events, and tracked expects them in the order they were
		// queued, each answered with error code 0.
		manager = startManager();
		manager.startProcessing();
		assertEquals(Arrays.asList("moregames:0", "rate:0", "reg:0"), tracked(3));
	}

	@Test
	public void anApiErrorDropsTheEventANetworkFailureKeepsItForARetry() throws Exception {
		RECEIVED.delete();
		// A data file holding only project.events=another replaces the usual data, so the server
		// answers with error_code 2.
		File wrongSecret = File.createTempFile("events", ".properties");
		Files.write(wrongSecret.toPath(), "project.events=another\n".getBytes("UTF-8"));
		startServer(wrongSecret);
		manager = startManager();
		manager.queueEvent(new AnalyticsEvent("rate"));
		assertEquals(Arrays.asList("rate:2"), tracked(1));

		// With the server down, reg cannot be delivered. After four seconds the cache holds reg
		// but not rate: the API error dropped rate, while the network failure kept reg for a
		// retry.
		server.stop();
		manager.queueEvent(new AnalyticsEvent("reg"));
		Thread.sleep(4000);
		assertTrue(cache(), cache().contains("\"reg\"") && !cache().contains("\"rate\""));

		// The retry delivers reg once a server is back on the same port. The earlier rate:2 line
		// is still counted because the file is not deleted in between.
		startServer(new File("stubs/gameserver/data.properties"));
		assertEquals(Arrays.asList("rate:2", "reg:0"), tracked(2));
	}
}
