/*
 * Drives the game screen through Robolectric until the service screen opens, then checks the PIN
 * rules and the results of the service menu. openServiceMode launches the game, opens About, taps
 * the splash image ten times upright, five times in landscape and five times upright, and then
 * builds the ServiceActivity from the intent the game started for request 300. enterPin presses
 * keypad keys digit by digit and then OK, and menu picks a row of the service menu. texts reads
 * the visible labels, and those labels tell the PIN panel ("[OK]") apart from the unlocked panel
 * ("[Menu]"). Each test starts from a fresh launch, so openServiceMode must set the game field
 * before any helper that reads it runs.
 */
package net.valsarex.onlinegame;

import static net.valsarex.onlinegame.SettingsTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import mobi.brasalio.game.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Service mode: the taps on the about view's image, the PIN, the service menu and its results. */
@RunWith(RobolectricTestRunner.class)
public class ServiceModeTest {

	/**
	 * The array is indexed by digit value, so KEYS[d] is the keypad button for digit d, and
	 * enterPin relies on that order.
	 */
	private static final int[] KEYS = { ViewIds.svc_button0, ViewIds.svc_button1, ViewIds.svc_button2,
			ViewIds.svc_button3, ViewIds.svc_button4, ViewIds.svc_button5, ViewIds.svc_button6,
			ViewIds.svc_button7, ViewIds.svc_button8, ViewIds.svc_button9 };

	private ValsarexOnlineGameActivity game;

	private void tapImage(int times, String orientation) {
		// The qualifier is set and the game is told its configuration changed before any click, so
		// the game sees the whole batch of taps in the given orientation.
		RuntimeEnvironment.setQualifiers(orientation);
		game.onConfigurationChanged(game.getResources().getConfiguration());
		for (int i = 0; i < times; i++) game.findViewById(ViewIds.imageSplash).performClick();
	}

	/** The service screen that the last tap opened with request 300. */
	private ServiceActivity serviceScreen() {
		// Robolectric removes the intent it returns here, so each call must match exactly one tap
		// that opened a screen; the request code check shows that the service screen was the one
		// started.
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(300, started.requestCode);
		// setup() runs create, start and resume, so the returned screen already shows its PIN or
		// menu panel.
		return Robolectric.buildActivity(ServiceActivity.class, started.intent).setup().get();
	}

	private ServiceActivity openServiceMode() throws Exception {
		game = (ValsarexOnlineGameActivity) AppLauncher.launch();
		game.findViewById(ViewIds.buttonMenuAbout).performClick();
		tapImage(10, "+port");
		// Ten upright taps alone start nothing; the screen opens only after the landscape taps and
		// the last upright ones.
		assertNull(shadowOf(game).getNextStartedActivity());
		tapImage(5, "+land");
		tapImage(5, "+port");
		return serviceScreen();
	}

	private static void enterPin(ServiceActivity service, String pin) {
		// Subtracting '0' turns a character into its key index, for example '9' - '0' = 9 gives
		// svc_button9, so the pin string must hold digits only.
		for (char digit : pin.toCharArray()) service.findViewById(KEYS[digit - '0']).performClick();
		service.findViewById(ViewIds.svc_button_ok).performClick();
	}

	private static List<String> texts(Activity activity) {
		return AppLauncher.visibleTexts(activity.getWindow().getDecorView());
	}

	private static void menu(ServiceActivity service, int item) {
		service.findViewById(ViewIds.svc_button_menu).performClick();
		// The service menu is the latest AlertDialog; idling the main looper lets the work the
		// chosen item posts finish before the test reads its result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapsAndRightPinOpenTheServicePanel() throws Exception {
		ServiceActivity service = openServiceMode();
		assertTrue(texts(service).contains("[OK]"));
		assertFalse(texts(service).contains("[Menu]"));
		enterPin(service, "911911");
		assertTrue(texts(service).contains("[Menu]"));
		assertFalse(texts(service).contains("[OK]"));
	}

	@Test
	public void pinRules() throws Exception {
		ServiceActivity service = openServiceMode();
		// An entry longer than the right PIN, even one that starts with it, is rejected: the toast
		// shows and neither the PIN panel nor the menu stays visible.
		enterPin(service, "9119119119");
		assertEquals("PIN incorrect!", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(service).contains("[OK]") || texts(service).contains("[Menu]"));
		// After a wrong PIN, a new tap opens a service screen that finishes at once.
		game.findViewById(ViewIds.imageSplash).performClick();
		assertTrue("closed for the hour", serviceScreen().isFinishing());

		// Moves the stored access time ("svc_access" in the "Service" preferences) one millisecond
		// past a full hour into the past, using the screen's own clock, so the next tap falls
		// outside the hour.
		long hourAgo = ServiceActivity.getCurrentTimeMillis() - 3600001L;
		game.getSharedPreferences("Service", 0).edit().putLong("svc_access", hourAgo).commit();
		game.findViewById(ViewIds.imageSplash).performClick();
		service = serviceScreen();
		// Pressing 1 and then cancel clears the partial entry, so the right PIN entered afterwards
		// still unlocks the menu.
		service.findViewById(ViewIds.svc_button1).performClick();
		service.findViewById(ViewIds.svc_button_cancel).performClick();
		enterPin(service, "911911");
		assertTrue(texts(service).contains("[Menu]"));

		// Within the hour after a right PIN, a tap opens straight into the menu; moving svc_access
		// back again asks for the PIN once more.
		game.findViewById(ViewIds.imageSplash).performClick();
		assertTrue("open for the hour without the PIN", texts(serviceScreen()).contains("[Menu]"));
		game.getSharedPreferences("Service", 0).edit().putLong("svc_access", hourAgo).commit();
		game.findViewById(ViewIds.imageSplash).performClick();
		assertTrue("PIN again after the hour", texts(serviceScreen()).contains("[OK]"));
	}

	@Test
	public void enableDebugTurnsDebugOnInTheGame() throws Exception {
		ServiceActivity service = openServiceMode();
		enterPin(service, "911911");
		// Item 0 is the debug switch; back hands the result to the game, which shows the toast and
		// sets debugLogging.
		menu(service, 0);
		back(game, service);
		assertEquals("Debug is enabled!", ShadowToast.getTextOfLatestToast());
		assertTrue(game.debugLogging);
	}

	@Test
	public void testPushSubscriptionSubscribesWithTagTest() throws Exception {
		ServiceActivity service = openServiceMode();
		// Notify is turned off first, so the test shows that item 1 turns notifications back on as
		// well as subscribing with the TEST tag.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("notify", false).commit();
		enterPin(service, "911911");
		menu(service, 1);
		back(game, service);
		assertEquals("Subscribing to test notifications! [tag=TEST]", ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("notify", false));
		SettingsTest.awaitPush(game.getPushManager(), "1 TEST");
	}

	@Test
	public void vkFingerprintComesBackFromTheGameScreen() throws Exception {
		ServiceActivity service = openServiceMode();
		// The installed app is signed; Robolectric's package has no certificate of its own.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature("308201") };
		enterPin(service, "911911");
		menu(service, 2);
		// Item 1 of the list fills textView1 with the fingerprint of the signature set above, and
		// the expected text is checked against that signature.
		assertEquals("523C7C694F9EABCFFC2CD73A450D801EE8325300",
				((TextView) service.findViewById(ViewIds.textView1)).getText().toString());
		// A paused service screen no longer takes the answer.
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(service), "controller")).pause();
		((TextView) service.findViewById(ViewIds.textView1)).setText("");
		menu(service, 2);
		assertEquals("", ((TextView) service.findViewById(ViewIds.textView1)).getText().toString());
	}

	@Test
	public void viewLogShowsTheLoggedProblemsForMail() throws Exception {
		ServiceActivity service = openServiceMode();
		// The event carries a value that is not a number, so the game logs a number parsing
		// problem; idling lets that logging finish before the log is read.
		RateTest.js(game).event("user;level=high");
		shadowOf(Looper.getMainLooper()).idle();
		enterPin(service, "911911");
		// Item 4 shows the log in textView1; item 5 starts a chooser whose wrapped EXTRA_INTENT
		// carries the same text for mail.
		menu(service, 4);
		String line = "WSK:OnlineGameActivity: Problem parsing string number! (java.lang.NumberFormatException";
		String panel = ((TextView) service.findViewById(ViewIds.textView1)).getText().toString();
		assertTrue(panel, panel.contains(line));
		menu(service, 5);
		Intent mail = shadowOf(service).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(line));
	}
}
