/*
 * Exercises MlGameActivity's language versions through AppLauncher: the list reached from
 * Settings, the confirmed restart in the chosen locale, and the offer of a separate store app for
 * the system language. prefs() returns the app's preferences and also marks the player as
 * returning. Each launch therefore skips the first-run referrer wait and loads the game with
 * channelId=100. Dialogs are read from Robolectric's latest-dialog record after the main looper is
 * drained. Results are checked through the WebView's last loaded URL and the stored lang
 * preference.
 */
package net.valsarex.onlinegamewithbillingml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.time.Duration;
import java.util.Arrays;

import mobi.brasalio.game.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Language versions: the list in Settings, the restart in the new locale, the external offer. */
@RunWith(RobolectricTestRunner.class)
public class LanguageVersionsTest {

	/** The app's settings; a stored channel means a returning player (no first-run referrer wait). */
	private static SharedPreferences prefs() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("mobi.brasalio.game_preferences", 0);
		// This is committed on every call, so a caller that clears the file afterwards must put
		// the channel back, as startPicksTheVersionBySystemLanguage does.
		prefs.edit().putString("referrer_channel", "100").commit();
		return prefs;
	}

	private static AlertDialog dialog() {
		// Idling first lets a dialog posted to the main looper be shown; the cast takes the latest
		// dialog to be an AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String loadedUrl(Activity game) {
		return shadowOf(((MlGameActivity) game).webView).getLastLoadedUrl();
	}

	@Test
	public void switchingLanguageRestartsTheGameInTheNewLocale() throws Exception {
		// With a stored Russian session id, the restarted game opens that session's path instead
		// of the start page.
		prefs().edit().putString("game_session_lang_ru", "sru").commit();
		Activity game = AppLauncher.launch();
		assertEquals("http://m.game.example/?channelId=100", loadedUrl(game));

		// The Settings button starts PreferencesML for a result. The test builds that screen from
		// the same intent and hands its result code back, which brings up the language list.
		game.findViewById(mobi.brasalio.game.R.id.buttonMenuSetup).performClick();
		Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
		PreferenceActivity screen = Robolectric.buildActivity(PreferencesML.class, settings).setup().get();
		Preference langVersions = screen.findPreference("lang_versions");
		langVersions.getOnPreferenceClickListener().onPreferenceClick(langVersions);
		shadowOf(game).receiveResult(settings, shadowOf(screen).getResultCode(), null);

		AlertDialog list = dialog();
		assertEquals(Arrays.asList("English", "Русский", "Polski", "Deutsch"),
				Arrays.asList(shadowOf(list).getItems()));
		// Index 1 is Русский in the list just asserted.
		shadowOf(list).clickOnItem(1);
		AlertDialog restart = dialog();
		assertEquals("The game restarts in the chosen language. Continue?", shadowOf(restart).getMessage());
		restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advancing the looper clock by a second lets the restart posted by the confirmation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The new activity is read from the old shadow's controller by reflection, and the old
		// activity must be destroyed.
		Activity restarted = ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(game), "controller")).get();
		assertTrue(game.isDestroyed());
		assertTrue(AppLauncher.visibleTexts(restarted.getWindow().getDecorView())
				.containsAll(Arrays.asList("[Играть]", "[Другие игры]", "[Настройки]")));
		// The session stored under game_session_lang_ru (sru) now forms the path, and channel 100
		// from prefs() is kept.
		assertEquals("http://m.game.example/session/sru?channelId=100", loadedUrl(restarted));
		assertEquals("ru", prefs().getString("lang", ""));
	}

	@Test
	@Config(qualifiers = "de")
	public void externalVersionOfTheSystemLanguageIsOfferedAtStart() throws Exception {
		prefs();
		Activity game = AppLauncher.launch();
		AlertDialog offer = dialog();
		assertEquals("The game in Deutsch is a separate app. Open its store page?\n\n"
				+ "*** Das Spiel gibt es auch auf Deutsch! ***", shadowOf(offer).getMessage());
		// Accepting opens the store page of the package ending in .de. Only the prefix is checked,
		// since the referrer value is not fixed here; lang stays en.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString()
				.startsWith("market://details?id=mobi.brasalio.game.de&referrer="));
		assertEquals("en", prefs().getString("lang", ""));
	}

	@Test
	@Config(qualifiers = "de")
	public void declinedOfferCanBeTakenLaterFromTheLanguageList() throws Exception {
		prefs();
		MlGameActivity game = (MlGameActivity) AppLauncher.launch();
		// Declining only shows the toast. The offer is still reachable through showLangDialog,
		// where index 3 is Deutsch, followed by the same confirmation.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You can switch later in Settings, Language versions", ShadowToast.getTextOfLatestToast());

		game.showLangDialog();
		shadowOf(dialog()).clickOnItem(3);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString()
				.startsWith("market://details?id=mobi.brasalio.game.de&referrer="));
	}

	/** The version picked at start: aliases, languages without a version, old players, pl's channel. */
	@Test
	public void startPicksTheVersionBySystemLanguage() throws Exception {
		// Read row by row: uk maps to the ru version, and ja has none, so it falls back to en. A
		// ru player with an old session stored without language keeps en. pl plays under channel
		// 20718 instead of the stored 100.
		String[][] cases = {
				// system language, old session stored without language, saved version, channel
				{"uk", "", "ru", "100"},
				{"ja", "", "en", "100"},
				{"ru", "s1", "en", "100"},
				{"pl", "", "pl", "20718"},
		};
		for (String[] c : cases) {
			// Each case starts from an emptied file with the returning-player channel and the old
			// session value, then sets the device locale before launching.
			prefs().edit().clear().putString("referrer_channel", "100").putString("game_session", c[1]).commit();
			RuntimeEnvironment.setQualifiers(c[0]);
			Activity game = AppLauncher.launch();
			// The system language is the assertion message, so a failure names its case.
			assertEquals(c[0], c[2], prefs().getString("lang", ""));
			assertTrue(c[0], loadedUrl(game).endsWith("channelId=" + c[3]));
		}
	}
}
