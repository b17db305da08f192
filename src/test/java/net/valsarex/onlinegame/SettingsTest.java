/*
 * Opens the settings screens the way a user does and checks what the changed settings do on the
 * game screen; it also holds helpers that other tests reuse. open builds whichever activity was
 * started last, back hands a finished screen's result to the game across a pause and a resume,
 * awaitPush polls the push manager, and tap clicks a preference's row by its key. The game tests
 * change options and then check the WebView font size and cache mode, the browser bar, the push
 * status, cache clearing and the language dialog. The billing preference screen is built straight
 * from its declared class.
 */
package net.valsarex.onlinegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ListAdapter;

import mobi.brasalio.game.AppLauncher;
import net.valsarex.onlinegame.util.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Main menu > Settings, the settings' results on the game screen, and the other-version billing settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Builds the screen that {@code from} started last. */
	static Activity open(Activity from) throws Exception {
		// The next started intent is removed from the shadow's queue; the class its component
		// names is loaded by reflection, and asSubclass throws ClassCastException if that class is
		// not an Activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The closed screen's result reaches the game screen, which then comes back to the front. */
	static void back(Activity game, Activity closed) {
		assertTrue(closed.isFinishing());
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// The order pause, then result, then resume matches how Android delivers onActivityResult,
		// and the final idle runs the toasts or dialogs the result posts.
		instrumentation.callActivityOnPause(game);
		shadowOf(game).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), null);
		instrumentation.callActivityOnResume(game);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The push manager's task thread reaches the status and tags. */
	static void awaitPush(PushManager push, String statusAndTags) throws InterruptedException {
		// The loop checks up to 100 times, 50 ms apart, which is about five seconds. The status
		// and tags are joined by a space, so status 1 with tags "TEST" reads "1 TEST". The
		// assertion after the loop reports the last value if the wait runs out.
		for (int i = 0; i < 100 && !statusAndTags.equals(push.status + " " + push.tags); i++) Thread.sleep(50);
		assertEquals(statusAndTags, push.status + " " + push.tags);
	}

	/** Taps the preference's row in the settings list. */
	static void tap(PreferenceActivity settings, String key) {
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by identity with the preference found by key; a key with no row
			// clicks nothing.
			if (rows.getItem(i) == settings.findPreference(key)) shadowOf(settings.getListView()).performItemClick(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PreferenceActivity openSettings(Activity game) throws Exception {
		game.findViewById(ViewIds.buttonMenuSetup).performClick();
		return (PreferenceActivity) open(game);
	}

	@Test
	public void changedSettingsReachTheGameScreenOnReturn() throws Exception {
		ValsarexOnlineGameActivity game = (ValsarexOnlineGameActivity) AppLauncher.launch();
		PreferenceActivity settings = openSettings(game);
		assertEquals("Settings", settings.getTitle().toString());
		tap(settings, "font_size");
		// Row 3 of the font size dialog is "Huge", which the game later turns into a default font
		// size of 24.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Huge", settings.findPreference("font_size").getSummary());
		tap(settings, "cache_enabled");
		tap(settings, "browser_menu");
		tap(settings, "notify");
		settings.onBackPressed();
		back(game, settings);

		// Back on the game screen, the settings show up as font size 24, cache mode LOAD_NO_CACHE,
		// a hidden browser bar, and an unsubscribed push manager with empty tags.
		assertEquals(24, game.webView.getSettings().getDefaultFontSize());
		assertEquals(WebSettings.LOAD_NO_CACHE, game.webView.getSettings().getCacheMode());
		assertEquals(View.GONE, game.findViewById(ViewIds.layoutBrowserButtons).getVisibility());
		awaitPush(game.getPushManager(), PushManager.STATUS_UNSUBSCRIBED + " ");
	}

	@Test
	public void cleanCacheNowClearsTheBrowserCache() throws Exception {
		ValsarexOnlineGameActivity game = (ValsarexOnlineGameActivity) AppLauncher.launch();
		PreferenceActivity settings = openSettings(game);
		tap(settings, "cache_clean_now");
		back(game, settings);
		assertEquals("Cache cleaned", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(game.webView).wasClearCacheCalled());
	}

	@Test
	public void languageVersionsOpensTheLanguageList() throws Exception {
		Activity game = AppLauncher.launch();
		PreferenceActivity settings = openSettings(game);
		tap(settings, "lang_versions");
		back(game, settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Language versions", shadowOf(dialog).getTitle().toString());
	}

	private static PreferenceActivity openDeclared(Class<? extends PreferenceActivity> screen) {
		// The intent names the class inside the "mobi.brasalio.game" package, and the
		// resolveActivity check proves that the manifest declares this screen before it is built.
		Intent intent = new Intent().setClassName("mobi.brasalio.game", screen.getName());
		assertNotNull(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void billingPreferencesShowFontSizeAndCleanCacheNow() {
		PreferenceActivity prefs = openDeclared(net.valsarex.onlinegamewithbilling.Preferences.class);
		assertEquals("Normal", prefs.findPreference("font_size").getSummary());
		// On this screen, tapping clean cache finishes the screen with result code 100.
		tap(prefs, "cache_clean_now");
		assertTrue(prefs.isFinishing());
		assertEquals(100, shadowOf(prefs).getResultCode());
	}
}
