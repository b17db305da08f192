/*
 * Checks the hourly reminder alarm that the game screen schedules. The first test fires that
 * alarm's PendingIntent while it moves the stored last-visit time. It expects the i-th entry of
 * alarm_messages once 2, 2, 3 and 4 days have passed, and no fifth reminder. The second test
 * checks the alarm's one-hour interval and its AlarmReceiver target, checks that BootReceiver is
 * enabled, and checks that a boot broadcast schedules the alarm again after it was cancelled.
 */
package net.valsarex.onlinegame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import mobi.brasalio.game.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	/**
	 * HOUR is 3,600,000 ms and DAY is 86,400,000 ms; the L suffix keeps the product in long.
	 */
	static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;

	@Test
	public void remindersComeAfterTwoTwoThreeAndFourDaysSinceTheLastVisitThenNoMore() throws Exception {
		Activity activity = AppLauncher.launch();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The resource is split on ";" to give one message per reminder, in order.
		String[] messages = activity.getString(net.valsarex.onlinegame.StringIds.alarm_messages).split(";");
		long[] days = {2, 2, 3, 4, 5};
		for (int i = 0; i < days.length; i++) {
			// For each period the alarm fires twice: an hour short of the period gives no
			// notification, and an hour past it gives one. For i = 2 that means 3 days less 1 hour
			// ago shows nothing, and 3 days plus 1 hour ago shows messages[2].
			setLastVisit(activity, System.currentTimeMillis() - days[i] * DAY + HOUR);
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("before period " + i, 0, shadowOf(nm).size());
			setLastVisit(activity, System.currentTimeMillis() - days[i] * DAY - HOUR);
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getNotification(AlarmReceiver.NOTIFICATION_ID);
			// The fifth period, 5 days, exists only to show that no fifth reminder comes.
			if (i == 4) {
				assertNull("no fifth reminder", n);
				break;
			}
			assertEquals(messages[i], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			PushTest.assertOpensMainActivity(activity, n);
			nm.cancelAll();
		}
	}

	static void setLastVisit(Context context, long time) {
		// commit writes the time synchronously, so the receiver reads the new value when the alarm
		// fires right after.
		context.getSharedPreferences(AlarmReceiver.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putLong(AlarmReceiver.PROPERTY_ALARMED, time).commit();
	}

	@Test
	public void gameScreenSetsHourlyAlarmAndBootSetsItAgain() throws Exception {
		Activity activity = AppLauncher.launch();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(HOUR, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(activity, BootReceiver.class)));

		// After the cancel no alarm is scheduled, so the alarm found after the boot broadcast can
		// only come from the boot handling.
		am.cancel(alarm.operation);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HOUR, shadowOf(am).peekNextScheduledAlarm().interval);
	}
}
