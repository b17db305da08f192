/*
 * Tests the main activity's rating features: stars in the about view, rate requests from
 * JavaScript, from page counts or from the rate page's URL, the guards in processRateMoment, and
 * the JavaScriptInterface's event parsing and actions. It reuses BrowserTest's helpers and reads
 * results from the activity's prefs and rate fields and from the intent it starts toward the
 * store.
 */
package net.valsarex.onlinegame;

import static net.valsarex.onlinegame.BrowserTest.click;
import static net.valsarex.onlinegame.BrowserTest.idle;
import static net.valsarex.onlinegame.BrowserTest.launch;
import static net.valsarex.onlinegame.BrowserTest.page;
import static net.valsarex.onlinegame.BrowserTest.play;
import static net.valsarex.onlinegame.BrowserTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import mobi.brasalio.game.R;
import net.valsarex.onlinegame.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating in the about view, rate requests and the JavaScript interface, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
	/**
	 * Store URL expected after a positive answer: the package plus a URL-encoded referrer that
	 * carries channel 7.
	 */
	static final String STORE = "market://details?id=mobi.brasalio.game&referrer="
			+ "utm_source%3D%26utm_medium%3Dapp%26utm_term%3D%26utm_campagin%3D7";

	static JavaScriptInterface js(ValsarexOnlineGameActivity a) {
		// The object the activity registered on its WebView under the name jsInterface.
		return (JavaScriptInterface) shadowOf(a.webView).getJavascriptInterface("jsInterface");
	}

	static String storeOpened(ValsarexOnlineGameActivity a) {
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	@Test
	public void aboutRatingIsSavedLoggedAndOffersStoreReview() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		click(a, R.id.buttonMenuAbout);
		// Four stars are saved to rate_value, and the request log entry starts with [0] followed
		// by the value.
		click(a, R.id.buttonRate4);
		assertTrue(shown(a, R.id.textAboutRateAccepted));
		assertFalse(shown(a, R.id.layoutAboutRateButtons));
		assertEquals(4, a.prefs.getInt("rate_value", 0));
		assertTrue(a.prefs.getString("rate_requests_log", "").startsWith("[0]4/"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals(STORE, storeOpened(a));
	}

	@Test
	public void jsRateRequestIsShownAndItsAnswerSaved() throws Exception {
		ValsarexOnlineGameActivity a = BrowserTest.playing();
		js(a).event("rate;rate=3");
		// Six seconds of looper time is enough for the posted request to appear.
		idle(6);
		assertTrue(shown(a, R.id.layoutRateRequest));
		assertFalse(shown(a, R.id.layoutBrowser));
		click(a, R.id.buttonRatePositive);
		assertEquals(STORE, storeOpened(a));
		SharedPreferences prefs = a.prefs;
		// Each log entry is [request id] then the answer, a slash, digits and a semicolon. Here
		// the id is 3, from rate=3, and the answer is 5, from the positive button.
		assertTrue(prefs.getString("rate_requests_log", "").matches("\\[3\\]5/\\d+;"));
		assertEquals(1, prefs.getInt("rate_requests_count", 0));
		assertTrue(prefs.getLong("rate_requests_last", 0) > 0);
		assertFalse(shown(a, R.id.layoutRateRequest));
		assertTrue(shown(a, R.id.layoutBrowser));
	}

	@Test
	public void autoRateRequestAfterPagesBackAnswersLater() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		play(a);
		// Pages 1 to 19 leave no request pending; the twentieth page brings the request up.
		for (int i = 1; i < 20; i++) page(a, "http://m.game.example/p" + i);
		assertFalse(a.ratePending);
		page(a, "http://m.game.example/p20");
		idle(6);
		assertTrue(shown(a, R.id.layoutRateRequest));
		BrowserTest.key(a, KeyEvent.KEYCODE_BACK);
		// Back dismisses the request and logs answer 0 under id 0.
		assertTrue(a.prefs.getString("rate_requests_log", "").startsWith("[0]0/"));
		assertFalse(shown(a, R.id.layoutRateRequest));
	}

	@Test
	public void ratePageVoteIsReadFromItsUrl() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		play(a);
		// With rateUrl set, a JavaScript request loads that page, and the vote comes back as the
		// rate_vote parameter of a link the page opens.
		a.rateUrl = "http://m.game.example/rate";
		js(a).event("rate;rate=2");
		idle(6);
		assertEquals(a.rateUrl, shadowOf(a.webView).getLastLoadedUrl());
		shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, a.rateUrl + "?rate_vote=4");
		assertEquals(STORE, storeOpened(a));
		assertTrue(a.rateLog.startsWith("[2]4/"));
	}

	@Test
	public void rateGuards() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		play(a);
		long now = Util.getCurrentTime();
		// Each step turns on one guard and resets the previous one: requests disabled, first run
		// just now, last request just now, count at defaultRateLimit, and id 13 already in the
		// log. None of the five may set ratePending.
		a.rateRequestsAllowed = false;
		a.processRateMoment(1);
		a.rateRequestsAllowed = true;
		a.firstRunTime = now;
		a.processRateMoment(1);
		a.firstRunTime = 1;
		a.rateLastTime = now;
		a.processRateMoment(1);
		a.rateLastTime = 0;
		a.rateCount = ValsarexOnlineGameActivity.defaultRateLimit;
		a.processRateMoment(1);
		a.rateCount = 0;
		a.rateLog = "[13]5/1;";
		a.processRateMoment(13);
		assertFalse(a.ratePending);

		// With every guard clear, the first moment makes a request pending. The second does not
		// replace it, so rateId stays 1.
		a.processRateMoment(1);
		a.processRateMoment(2);
		assertTrue(a.ratePending);
		assertEquals(1, a.rateId);

		a.ratePending = false;
		// A pending request is not shown while the current page is this payment URL.
		a.currentUrl = "http://m.game.example/payment";
		a.processRateMoment(3);
		idle(6);
		assertFalse(a.rateRequestShown);
	}

	@Test
	public void jsInterfaceActionsReachTheActivityChain() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		JavaScriptInterface js = js(a);
		// Event strings put the action first, then semicolon-separated key=value pairs. user
		// stores last_level and register stores a time.
		js.event("user;level=5;user=77");
		js.event("register");
		idle(1);
		assertEquals(5, a.prefs.getInt("last_level", 0));
		assertTrue(a.prefs.getLong("app_user_register", 0) > 0);
		// The older prepare, set_int and process path reaches the same user action.
		js.prepare();
		js.set_int("level", 6);
		js.process("user");
		idle(1);
		assertEquals(6, a.prefs.getInt("last_level", 0));
		js.showToast("Hi");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
		// With disableOldJsInterface set, action is ignored, so last_level stays 6.
		a.disableOldJsInterface = true;
		js.set_int("level", 9);
		js.action("user");
		idle(1);
		assertEquals(6, a.prefs.getInt("last_level", 0));
	}

	@Test
	public void eventStringParsing() throws Exception {
		final List<Message> sent = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the original message after
				// handleMessage returns.
				sent.add(Message.obtain(msg));
			}
		};
		JavaScriptInterface js = new JavaScriptInterface(org.robolectric.RuntimeEnvironment.getApplication(), handler);
		// The leading empty segment is skipped. The first token becomes the action and is also
		// stored as a key with an empty value. A value keeps any later = signs, and a segment
		// starting with = is stored whole with an empty value, so no key q appears.
		js.event(";buy;id=5;x=a=b;=q");
		idle(1);
		assertEquals(103, sent.get(0).what);
		Bundle data = sent.get(0).getData();
		assertEquals("buy", data.getString("action"));
		assertEquals("", data.getString("buy"));
		assertEquals("5", data.getString("id"));
		assertEquals("a=b", data.getString("x"));
		assertEquals("", data.getString("=q"));
		assertNull(data.getString("q"));
	}
}
