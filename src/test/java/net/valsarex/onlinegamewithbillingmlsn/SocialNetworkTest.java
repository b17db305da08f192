/*
 * Drives SocialNetworkActivity, launched through AppLauncher, against the local GameServer on port
 * 8090. The social network is local too, and its data file can be swapped through the localsn.data
 * system property. Each test starts a fresh server and marks the player as returning with channel
 * 123 and language en. @After stops the server and clears the property so a swapped network does
 * not reach later tests. Sign-in presses Play and then a network button, and until() waits for the
 * start URL. Results come from the last loaded URL, the latest dialog and toast, started intents
 * and the sn_* preferences.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import mobi.brasalio.game.AppLauncher;
import mobi.brasalio.game.R;
import net.valsarex.onlinegamewithbillingmlsn.model.NoteInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Social login and the SN menu, through the launcher, the local network and the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialNetworkTest {

	private static final File RECEIVED = new File("target/gameserver/sn-received.jsonl");
	private GameServer server;
	private SocialNetworkActivity app;

	@Before
	public void start() throws Exception {
		RECEIVED.delete();
		server = new GameServer(new File("stubs/gameserver/data.properties"), RECEIVED);
		server.start(8090);
		// A returning player: no first-run referrer wait.
		prefs().edit().putString("referrer_channel", "123").putString("lang", "en").commit();
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("localsn.data");
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mobi.brasalio.game_preferences", 0);
	}

	/** Runs the main looper, with the background tasks, until the condition holds (at most 10 s). */
	private static void until(BooleanSupplier condition) throws Exception {
		// Each round sleeps, letting background threads work, and advances the looper clock by 100
		// ms so delayed main-thread posts run. The closing assertion turns a timeout into a
		// failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	/** A copy of a data file with one text replaced. */
	private static File copyWith(String source, String copy, String text, String replacement) throws Exception {
		// The file is read as UTF-8 and every occurrence is replaced. Absent text leaves an
		// identical copy, so the text must match the data file exactly.
		String all = new String(Files.readAllBytes(new File(source).toPath()), "UTF-8");
		Files.write(new File(copy).toPath(), all.replace(text, replacement).getBytes("UTF-8"));
		return new File(copy);
	}

	private void click(int id) {
		// Idling after the click runs the work the click posted before the next step.
		app.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This is null before any load, which is why until() conditions wrap it in String.valueOf.
	 */
	private String url() {
		return shadowOf(app.webView).getLastLoadedUrl();
	}

	/**
	 * Null until a dialog has been shown, so some conditions check dialog() != null before calling
	 * title().
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void signIn(int button, String startUrl) throws Exception {
		app = (SocialNetworkActivity) AppLauncher.launch();
		click(R.id.buttonMenuPlay);
		click(button);
		until(() -> String.valueOf(url()).startsWith(startUrl));
	}

	private void signInVk() throws Exception {
		signIn(R.id.SNSelectButton1, "http://vk.game.example/start");
	}

	/**
	 * ImageButton5 opens the SN menu, and button picks its entry.
	 */
	private void menu(int button) throws Exception {
		click(R.id.ImageButton5);
		click(button);
	}

	@Test
	public void vkSignInOpensTheSnStartUrl() throws Exception {
		signInVk();
		// The first logged request is this sign-in's access call; its answer holds the sig the
		// start URL must carry.
		JSONObject access = new JSONObject(Files.readAllLines(RECEIVED.toPath()).get(0));
		assertEquals("access", access.getJSONObject("request").getString("action"));
		assertEquals("http://vk.game.example/start?user_id=1001&vkid=1001&token=vktoken1001&sig="
				+ access.getJSONObject("answer").getString("sig") + "&sn=vk", url());
		assertEquals("Signed in", title());
		// ImageButton1 loads the vk host with the stored channel. With a vk sign-in and channel
		// 123, the purchase channel reads 9000123.
		click(R.id.ImageButton1);
		assertEquals("http://vk.game.example/?channelId=123", url());
		assertEquals("9000123", app.getPurchaseChannel());
	}

	@Test
	public void okSignInShowsTheNotes() throws Exception {
		signIn(R.id.SNSelectButton2, "http://ok.game.example/start?user_id=5001&token=oktoken5001&sig=");
		until(() -> dialog() != null && title().endsWith("Sergey Volkov"));
		// The third note's sender is no longer on the network: the note comes without a name.
		assertEquals("(1/3) Сообщение от Sergey Volkov", title());
		// snMenuButton4 opens the signed-in user's ok.ru profile.
		menu(R.id.snMenuButton4);
		assertEquals("https://ok.ru/profile/5001", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void joiningGroupOneChecksMembership() throws Exception {
		signInVk();
		// The first press joins the group. After the dialog is closed with its negative button, a
		// second press reports membership, and its positive button opens the group page.
		menu(R.id.snMenuButton2);
		until(() -> title().startsWith("Группа"));
		assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).startsWith("Вы успешно присоединились"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.snMenuButton2);
		until(() -> String.valueOf(shadowOf(dialog()).getMessage()).startsWith("Вы уже являетесь"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://vk.com/club100001", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void inviteGoesToThePickedFriend() throws Exception {
		signInVk();
		menu(R.id.snMenuButton1);
		until(() -> title().equals("Invite friends"));
		// Friends who don't play yet: the one in app_users is left out.
		assertEquals(3, dialog().getListView().getAdapter().getCount());
		// Picking the first friend sends the invite, which the toast confirms.
		shadowOf(dialog()).clickOnItem(0);
		until(() -> "Message sent.".equals(toast()));

		// Once every friend plays, nobody is left to invite: the message, and the wait ends.
		System.setProperty("localsn.data", copyWith("stubs/localsn/network.json", "target/localsn-all-play.json",
				"\"app_users\": [1005]", "\"app_users\": [1002, 1003, 1004, 1005]").getPath());
		menu(R.id.snMenuButton1);
		until(() -> toast().startsWith("Список друзей"));
		// This shows the wait was cleared even though no friend list could be offered.
		assertFalse(app.waitingProcess);
	}

	@Test
	public void okUserLookupFailureShowsTheError() throws Exception {
		app = (SocialNetworkActivity) AppLauncher.launch();
		click(R.id.buttonMenuPlay);
		// performClick without idling leaves the sign-in pending, so the property changes before
		// the user lookup runs.
		app.findViewById(R.id.SNSelectButton2).performClick();
		// The network can't be reached once the sign-in has answered: the user lookup fails.
		System.setProperty("localsn.data", "target/no-such-network.json");
		until(() -> "Sign-in failed: internal error".equals(toast()));
	}

	@Test
	public void logoutBringsBackTheGameAccount() throws Exception {
		// A saved game account for en makes the VK button ask to switch account first.
		prefs().edit().putString("game_uid_lang_en", "77").commit();
		app = (SocialNetworkActivity) AppLauncher.launch();
		click(R.id.buttonMenuPlay);
		click(R.id.SNSelectButton1);
		assertEquals("Switch account", title());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> String.valueOf(url()).startsWith("http://vk.game.example/start"));
		// While signed in to the network, the game user id reads 0.
		assertEquals("0", app.getGameUserId());
		// snMenuButton5 signs out: toast, exit page, sn_access reset to 0 and the saved id 77
		// restored, with the main menu shown again.
		menu(R.id.snMenuButton5);
		assertEquals("You are signed out of the social network.", toast());
		assertEquals("http://m.game.example/exit", url());
		assertEquals(0, prefs().getInt("sn_access", -1));
		assertEquals("77", app.getGameUserId());
		assertTrue(AppLauncher.visibleTexts(app.getWindow().getDecorView()).contains("[Play]"));
	}

	@Test
	public void refusedAccessShowsErrorAndMainPage() throws Exception {
		// The old server stops first so the new one can take the same port. The copied data
		// changes the sn.1001 entry, so the server refuses user 1001.
		server.stop();
		server = new GameServer(copyWith("stubs/gameserver/data.properties", "target/gameserver/sn-refused.properties",
				"sn.1001=", "sn.1001=other"), RECEIVED);
		server.start(8090);
		app = (SocialNetworkActivity) AppLauncher.launch();
		click(R.id.buttonMenuPlay);
		click(R.id.SNSelectButton1);
		until(() -> "The game server could not confirm your sign-in.".equals(toast()));
		assertEquals("http://m.game.example/?channelId=123", url());
		// A refused sign-in ends on the main page with the stored channel and snAccess back at 0.
		assertEquals(0, app.snAccess);
	}

	@Test
	public void snRules() throws Exception {
		app = (SocialNetworkActivity) AppLauncher.launch();
		// pickSnParam returns the 1-based n-th '|' field, or an empty string when n is out of
		// range, 0 included.
		assertEquals("a", app.pickSnParam("a|b", 1));
		assertEquals("b", app.pickSnParam("a|b", 2));
		assertEquals("", app.pickSnParam("a|b", 3));
		assertEquals("", app.pickSnParam("a|b", 0));
		assertEquals("123", app.getPurchaseChannel());
		app.snAccess = 2;
		// The plain channel 123 becomes 8000123 with snAccess 2. With that access, prepareUrl
		// moves m.game.example URLs to the ok host, keeping scheme and path, and leaves other URLs
		// alone.
		assertEquals("8000123", app.getPurchaseChannel());
		assertEquals("http://ok.game.example/user?id=1", app.prepareUrl("http://m.game.example/user?id=1"));
		assertEquals("https://ok.game.example", app.prepareUrl("https://m.game.example"));
		assertEquals("about:blank", app.prepareUrl("about:blank"));
	}

	@Test
	public void okNotesPageOneByOne() throws Exception {
		app = (SocialNetworkActivity) AppLauncher.launch();
		// Three notes are filled in by hand. The positive button pages forward and is hidden on
		// the last note, and the negative button closes the dialog and clears okMessages.
		app.okMessages = new NoteInfo[3];
		for (int i = 0; i < 3; i++) {
			app.okMessages[i] = new NoteInfo();
			app.okMessages[i].name = "N" + i;
		}
		app.showOkMessages(0);
		assertEquals("(1/3) Сообщение от N0", title());
		for (int i = 2; i <= 3; i++) {
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("(" + i + "/3) Сообщение от N" + (i - 1), title());
		}
		assertEquals(android.view.View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.okMessages);
	}

	@Test
	public void savedAccessWithoutLanguageIsDropped() throws Exception {
		prefs().edit().putInt("sn_access", 1).putString("sn_user_id", "1001").putString("sn_token", "vktoken1001")
				.putString("sn_lang", "").commit();
		// Access saved with an empty sn_lang is dropped at launch, so the plain main page loads.
		app = (SocialNetworkActivity) AppLauncher.launch();
		assertEquals(0, app.snAccess);
		assertEquals("http://m.game.example/?channelId=123", url());
	}

	@Test
	public void invalidatedVkTokenDropsTheRestoredAccess() throws Exception {
		prefs().edit().putInt("sn_access", 1).putString("sn_user_id", "1001").putString("sn_token", "vktoken1001")
				.putString("sn_lang", "en").commit();
		// The VK session saved on the device holds a token the network no longer takes.
		RuntimeEnvironment.getApplication().getSharedPreferences("local_sn", 0).edit()
				.putString("vk.access_token", "stale").putString("vk.user_id", "1001").commit();
		app = (SocialNetworkActivity) AppLauncher.launch();
		assertEquals("http://vk.game.example/?channelId=123", url());
		// The token tracker restarts the (single-task) activity: the intent comes back to it.
		app.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		app.onResume();
		assertEquals("Your social network session has ended. Please sign in again.", String.valueOf(shadowOf(dialog()).getMessage()));
		assertEquals(0, prefs().getInt("sn_access", -1));
		assertEquals("http://m.game.example/exit", url());
	}
}
