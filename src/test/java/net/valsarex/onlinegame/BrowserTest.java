/*
 * Exercises the game's main activity under Robolectric through its real launcher: the main menu,
 * the in-app WebView browser and its button bar, more games, share, the about view and the back
 * key. The static helpers are shared with RateTest. launch seeds default preferences so start-up
 * skips the referrer wait. play walks through the social-network picker. page calls the WebView
 * client's page callbacks, which Robolectric does not fire itself. click and key idle the main
 * looper for a second after each input so posted UI changes are in place before asserting. Private
 * URL and cookie helpers are called by reflection.
 */
package net.valsarex.onlinegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.time.Duration;

import mobi.brasalio.game.AppLauncher;
import mobi.brasalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu, in-app browser, more games, share and about view, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Start URL expected once the stored referrer channel 7 is added as channelId.
	 */
	static final String MAIN = "http://m.game.example/?channelId=7";

	/** Launches with a referrer channel stored (no referrer wait) and the first run at firstTime. */
	static ValsarexOnlineGameActivity launch(long firstTime) throws Exception {
		// commit writes synchronously, so the values are in place before the activity reads them
		// at start-up. A first_time of 1 places the first run long in the past.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("referrer_channel", "7").putLong("first_time", firstTime).commit();
		return (ValsarexOnlineGameActivity) AppLauncher.launch();
	}

	/** Play, then "play without login" on the social-network picker that use_sn_access shows. */
	static void play(ValsarexOnlineGameActivity a) {
		click(a, R.id.buttonMenuPlay);
		click(a, R.id.SNSelectButtonContinue);
	}

	/** Launched, in the game page. */
	static ValsarexOnlineGameActivity playing() throws Exception {
		// After launch, play and page(MAIN), the browser shows the game page as if its load had
		// finished.
		ValsarexOnlineGameActivity a = launch(1);
		play(a);
		page(a, MAIN);
		return a;
	}

	static void click(ValsarexOnlineGameActivity a, int id) {
		a.findViewById(id).performClick();
		// One second of main-looper time lets any delayed view changes from the click run.
		idle(1);
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void key(ValsarexOnlineGameActivity a, int code) {
		// Both halves of a key press are sent, so handlers that react on either down or up are
		// reached.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(1);
	}

	static String url(ValsarexOnlineGameActivity a) {
		// Robolectric's WebView records loads instead of fetching them, so this is the last URL
		// the activity asked for, or null if none was loaded yet.
		return shadowOf(a.webView).getLastLoadedUrl();
	}

	/** A page the WebView loaded, reported to the client the way the WebView does. */
	static void page(ValsarexOnlineGameActivity a, String url) {
		// The activity's own client gets the page-finished call and the history update for url, as
		// it would from a real WebView.
		WebViewClient client = shadowOf(a.webView).getWebViewClient();
		client.onPageFinished(a.webView, url);
		client.doUpdateVisitedHistory(a.webView, url, false);
	}

	static boolean shown(ValsarexOnlineGameActivity a, int id) {
		// isShown also requires every ancestor to be visible, so a view inside a hidden layout
		// counts as not shown.
		return a.findViewById(id).isShown();
	}

	@Test
	public void startLoadsMainUrlThenStoredSessionWithItsCookies() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		assertEquals(MAIN, url(a));
		assertTrue(shown(a, R.id.layoutMainMenuList));
		CookieManager cookies = CookieManager.getInstance();
		// Cookies of a logged-in session, which page(MAIN) lets the activity read and store.
		cookies.setCookie("http://m.game.example/", "PHPSESSID=s1");
		cookies.setCookie("http://m.game.example/", "login=bob%40mail");
		cookies.setCookie("http://m.game.example/", "uid=42");
		page(a, MAIN);
		// Clearing the jar means the second launch must restore the cookies from what the activity
		// stored.
		cookies.removeAllCookies(null);

		ValsarexOnlineGameActivity b = (ValsarexOnlineGameActivity) AppLauncher.launch();
		// The stored session value s1 turns the start URL into the session path. The login cookie
		// comes back URL-decoded, with %40 becoming @.
		assertEquals("http://m.game.example/session/s1?channelId=7", url(b));
		assertEquals("PHPSESSID=s1; login=bob@mail; uid=42", cookies.getCookie("http://m.game.example/"));
	}

	@Test
	public void firstStartWaitsForReferrerWithSpinnerThenGoesOn() throws Exception {
		// No preferences are seeded here, so the first start shows a spinner and loads nothing
		// while it waits for a referrer channel.
		ValsarexOnlineGameActivity a = (ValsarexOnlineGameActivity) AppLauncher.launch();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertNull(url(a));
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("referrer_channel", "100").commit();
		// The loop sleeps real time as well as idling the looper, giving the spinner up to 50
		// rounds to close after referrer_channel is written.
		for (int i = 0; i < 50 && spinner.isShowing(); i++) {
			Thread.sleep(100);
			idle(1);
		}
		idle(1);
		assertFalse(spinner.isShowing());
		// The channel written above, 100, replaces 7 in the start URL.
		assertEquals("http://m.game.example/?channelId=100", url(a));
	}

	@Test
	public void playShowsGameInBrowserAndMenuButtonReturns() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		click(a, R.id.buttonMenuPlay);
		assertTrue(shown(a, R.id.layoutSNSelect));
		click(a, R.id.SNSelectButtonContinue);
		assertTrue(shown(a, R.id.layoutBrowserButtons));
		// The wait layout stays up until page() reports the load finished.
		assertTrue(shown(a, R.id.layoutBrowserWait));
		page(a, MAIN);
		assertTrue(shown(a, R.id.layoutWebViewHolder));
		assertEquals(MAIN, url(a));
		// ImageButton6 returns to the menu. A second Play goes straight back to the loaded page
		// without the picker.
		click(a, R.id.ImageButton6);
		assertTrue(shown(a, R.id.layoutMainMenuList));
		click(a, R.id.buttonMenuPlay);
		assertTrue(shown(a, R.id.layoutWebViewHolder));
	}

	@Test
	public void noNetworkShowsErrorViewAndRetryLoadsThePageAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, play shows the error text instead of the WebView.
		shadowOf(cm).setActiveNetworkInfo(null);
		ValsarexOnlineGameActivity a = launch(1);
		play(a);
		assertTrue(shown(a, R.id.textBrowserError));
		assertFalse(shown(a, R.id.layoutWebViewHolder));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Retry, with the network back, loads MAIN again behind the wait layout. A load error
		// reported through the client then switches to the internal-error text.
		a.BrowserButtonRetryClick(null);
		assertEquals(MAIN, url(a));
		assertTrue(shown(a, R.id.layoutBrowserWait));
		shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -2, "down", MAIN);
		assertTrue(shown(a, R.id.textBrowserInternalError));
	}

	@Test
	public void browserButtonsOpenUserAndMainPagesAndRefuseWithoutLogin() throws Exception {
		// The uid cookie 42 becomes the id in the user-page URL that ImageButton2 opens.
		CookieManager.getInstance().setCookie("http://m.game.example/", "uid=42");
		ValsarexOnlineGameActivity a = playing();
		click(a, R.id.ImageButton2);
		assertEquals("http://m.game.example/user?id=42", url(a));
		click(a, R.id.ImageButton1);
		assertEquals(MAIN, url(a));
		// With checkUserMenu on and gameUid 0, ImageButton3 refuses with the start-required toast,
		// while ImageButton5 still opens the picker.
		a.checkUserMenu = true;
		a.gameUid = "0";
		click(a, R.id.ImageButton3);
		assertEquals(a.getString(R.string.toast_start_required), ShadowToast.getTextOfLatestToast());
		click(a, R.id.ImageButton5);
		assertTrue(shown(a, R.id.layoutSNSelect));
	}

	@Test
	public void pageEventsRouteLinksAndLogoutOpensExitDialog() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		play(a);
		WebViewClient client = shadowOf(a.webView).getWebViewClient();
		// With allUrlsAllowed off, game-domain links load in the WebView, other hosts go to an
		// outside activity, and sms: links become an intent whose body is URL-decoded.
		a.allUrlsAllowed = false;
		client.shouldOverrideUrlLoading(a.webView, "http://m.game.example/news");
		assertEquals("http://m.game.example/news", url(a));
		client.shouldOverrideUrlLoading(a.webView, "http://other.example/x");
		assertEquals("http://other.example/x", shadowOf(a).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(a.webView, "sms:123?body=hi%20there");
		assertEquals("hi there", shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));

		// A logout link opens the exit dialog. Each button is tried after re-triggering the link:
		// btn1 dismisses it, btn2 loads the logout URL, and btn3 goes to the about view, whose
		// exit button finishes the activity.
		client.shouldOverrideUrlLoading(a.webView, "http://m.game.example/logout?x=1");
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(AppLauncher.visibleTexts(exit.getWindow().getDecorView()).contains("[Stay]"));
		exit.findViewById(R.id.dialog_exit_btn1).performClick();
		assertFalse(exit.isShowing());
		client.shouldOverrideUrlLoading(a.webView, "http://m.game.example/logout?x=1");
		exit.findViewById(R.id.dialog_exit_btn2).performClick();
		assertEquals("http://m.game.example/logout?x=1", url(a));
		client.shouldOverrideUrlLoading(a.webView, "http://m.game.example/logout?x=1");
		exit.findViewById(R.id.dialog_exit_btn3).performClick();
		idle(1);
		assertTrue(shown(a, R.id.buttonAboutExit));
		click(a, R.id.buttonAboutExit);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWalksLocalHistoryThenMenuThenAboutOnExit() throws Exception {
		ValsarexOnlineGameActivity a = playing();
		// openBrowserUrl followed by page(p2) puts p2 in the local history. Back then returns to
		// MAIN, then the menu, then the about view, and only the fourth back finishes.
		a.openBrowserUrl("http://m.game.example/p2");
		page(a, "http://m.game.example/p2");
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(MAIN, url(a));
		page(a, MAIN);
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(shown(a, R.id.layoutMainMenuList));
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(shown(a, R.id.buttonAboutExit));
		assertFalse(a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreGamesInBrowserOrOutsideAndShareChooser() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		click(a, R.id.buttonMenuMore);
		// The more-games URL carries channel 7 from the stored referrer.
		String more = "http://games.example/more?channel=7&extra=&url=game.example";
		assertEquals(more, url(a));
		assertTrue(shown(a, R.id.layoutBrowserButtons));
		click(a, R.id.ImageButton6);
		// With moreGamesExternal set, the same URL goes to an outside activity instead of the
		// WebView.
		a.moreGamesExternal = true;
		click(a, R.id.buttonMenuMore);
		assertEquals(more, shadowOf(a).getNextStartedActivity().getDataString());

		// referrerUrl fills the url parameter of the shared text, and the share intent arrives
		// wrapped in a chooser.
		a.referrerUrl = "site.example";
		click(a, R.id.buttonMenuShare);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://m.game.example/share?channel=7&url=site.example", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutViewShowsVersionDeveloperAuthorAndSite() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		// The menu key opens the about view.
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(AppLauncher.visibleTexts(a.findViewById(R.id.layoutAboutInfo)).containsAll(java.util.Arrays.asList(
				"Version: 1.0", "Developer: Brasalio Games", "Author: Brasalio Team", "http://game.example", "[1]")));
		click(a, R.id.buttonAboutBackMenu);
		assertTrue(shown(a, R.id.layoutMainMenuList));
	}

	/**
	 * Looks up a private method by name and calls it, with every parameter typed as String to
	 * match the argument count, so only String-only signatures can be reached.
	 */
	static Object call(ValsarexOnlineGameActivity a, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = ValsarexOnlineGameActivity.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(a, (Object[]) args);
	}

	@Test
	public void urlAndCookieRules() throws Exception {
		ValsarexOnlineGameActivity a = launch(1);
		// Cookie lookup matches whole names, so xuid is skipped when looking for uid, and it
		// decodes %40. A missing name gives an empty string.
		assertEquals("b@c", call(a, "getCookieValue", "xuid=1; uid=b%40c; z=2;", "uid"));
		assertEquals("", call(a, "getCookieValue", "a=1; b=2;", "c"));
		// Subdomains of game.example count as internal. A lookalike host does not, and neither
		// does a bare host with no path.
		assertTrue(a.isInternalUrl("https://www.game.example/x"));
		assertFalse(a.isInternalUrl("http://game.example.evil.example/x"));
		assertFalse(a.isInternalUrl("http://m.game.example"));
		// Two URLs count as the same when host and path match, whatever the scheme or anything
		// after ? or &.
		assertEquals(true, call(a, "isSameUrl", "http://a.example/p?x=1", "https://a.example/p&y"));
		assertEquals(false, call(a, "isSameUrl", "http://a.example/p", "http://a.example/q"));
		// toHttpsUrl upgrades http, adds https to a bare host and leaves an empty string empty.
		assertEquals("https://a.example/p", call(a, "toHttpsUrl", "http://a.example/p"));
		assertEquals("https://a.example", call(a, "toHttpsUrl", "a.example"));
		assertEquals("", call(a, "toHttpsUrl", ""));
		// extractDomain falls back to game.example for input without a scheme and for localhost.
		assertEquals("site.example", call(a, "extractDomain", "http://site.example/"));
		assertEquals("game.example", call(a, "extractDomain", "site.example/x"));
		assertEquals("game.example", call(a, "extractDomain", "localhost"));
	}
}
