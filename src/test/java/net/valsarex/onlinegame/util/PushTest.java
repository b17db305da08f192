/*
 * Checks push notifications on a launched game. awaitStatus polls the push manager's preferences
 * until pm_status equals the wanted status and pm_status_needed reads 0; both keys count as 0 when
 * missing. The first test waits for the subscription made at first resume, with the EN tag also
 * kept in the hub preferences, and then for the unsubscription after notify is turned off and the
 * activity is paused and resumed. The second test broadcasts a message and checks the
 * notification's title, text, icons and tap target, then checks that nothing shows while notify is
 * off. ReminderAlarmTest reuses assertOpensMainActivity.
 */
package net.valsarex.onlinegame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import mobi.brasalio.game.AppLauncher;
import mobi.brasalio.game.MainActivity;
import net.valsarex.onlinegame.NotificationIconIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Waits for the push task's thread to bring the kept status to the one wanted. */
	static SharedPreferences awaitStatus(Context context, int status) throws InterruptedException {
		SharedPreferences prefs = context.getSharedPreferences(PushManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The loop waits up to 100 rounds of 50 ms, and the assertion below reports the status
		// reached when the wait ran out.
		for (int i = 0; i < 100 && (prefs.getInt("pm_status", 0) != status || prefs.getInt("pm_status_needed", 0) != 0); i++) Thread.sleep(50);
		assertEquals(status, prefs.getInt("pm_status", 0));
		return prefs;
	}

	/** Taps the notification: the activity it starts is the app's launcher. */
	static void assertOpensMainActivity(Activity activity, Notification n) throws Exception {
		// send() fires the PendingIntent. The started intent is resolved through the package
		// manager, so the check holds whether it names MainActivity directly or reaches it through
		// an intent filter.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(),
				activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
	}

	@Test
	public void subscribesAtFirstResumeAndUnsubscribesWhenNotificationsTurnedOff() throws Exception {
		Activity activity = AppLauncher.launch();
		SharedPreferences prefs = awaitStatus(activity, PushManager.STATUS_SUBSCRIBED);
		String regId = prefs.getString(PushManager.PROPERTY_REG_ID, "");
		assertTrue(regId, regId.startsWith("100000000001:"));
		assertEquals("EN", prefs.getString("pm_tags", ""));
		// The registration id and tags are also kept in the "azure_hub_game-hub" preferences as
		// pns_handle and tags; unsubscribing empties that file.
		SharedPreferences hub = activity.getSharedPreferences("azure_hub_game-hub", Context.MODE_PRIVATE);
		assertEquals(regId, hub.getString("pns_handle", ""));
		assertEquals("EN", hub.getString("tags", ""));

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notify", false).commit();
		// The pause and resume make the game read notify again and start the unsubscription.
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		awaitStatus(activity, PushManager.STATUS_UNSUBSCRIBED);
		assertEquals("", prefs.getString("pm_tags", "x"));
		assertTrue(hub.getAll().isEmpty());
	}

	@Test
	public void pushedMessageIsShownOnlyWhileNotificationsAreOn() throws Exception {
		Activity activity = AppLauncher.launch();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message comes in as a C2DM receive broadcast with the package as its category; the
		// expected title is the header text without its markup, after a "Brasalio: " prefix.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(activity.getPackageName())
				.setPackage(activity.getPackageName())
				.putExtra("hdr", "<b>Event</b>").putExtra("msg", "Double gold today").putExtra("azure", "1");
		activity.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf(nm).getNotification(PushNotificationsReceiver.NOTIFICATION_ID);
		assertNotNull(n);
		assertEquals("Brasalio: Event", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double gold today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(NotificationIconIds.ic_notification, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		assertOpensMainActivity(activity, n);

		// cancelAll removes the first notification, so a size of 0 afterwards shows that the
		// second push was dropped.
		nm.cancelAll();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notify", false).commit();
		activity.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
	}
}
