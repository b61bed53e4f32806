package com.taltarel.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Device.tracked;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvotra.brokenscreenprank.TapperAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class LaunchReminderReceiverTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		Device.prepare(true);
	}

	/** Sets LaunchReminder's alarms and lets the one to this receiver go off. */
	static void alarm(Class<?> receiver) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				shadowOf(alarms).fireAlarm(alarm);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void launchedDaysAgo(int days) {
		app.getSharedPreferences("PHOTO_PREFS", 0).edit().putString("launch_day", Device.daysAgo(days)).commit();
		new LaunchReminder(app);
		alarm(LaunchReminderReceiver.class);
	}

	@Test
	public void aWeekWithoutLaunchingPostsTheReminderWhoseTapIsTracked() {
		launchedDaysAgo(7);
		assertEquals(0, shadowOf(notifications).size());

		launchedDaysAgo(8);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(1, tracked("action=week has passed, label=Notified}"));

		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(TapperAppActivity.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(TapperAppActivity.class, tap).setup();
		assertEquals(1, tracked("label=Notified - Clicked"));
	}
}
