/*
 * Tests for the launch reminder under Robolectric. Each test stores a launch day in "PHOTO_PREFS",
 * runs LaunchReminderReceiver, and checks the notification it posts, where a tap on it leads, and
 * the tracker hits that Device.tracked counts from the log.
 */
package com.taltarel.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Device.tracked;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.example.adsservices_final.R;

import com.syvotra.brokenscreenprank.TapperAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class LaunchReminderReceiverTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		Device.prepare(true);
	}

	private void launchedDaysAgo(int days) {
		// The day is stored as a day-of-year string from Device.daysAgo, and commit writes it
		// before the receiver runs.
		app.getSharedPreferences("PHOTO_PREFS", 0).edit().putString("launch_day", Device.daysAgo(days)).commit();
		new LaunchReminder(app);
		// Only alarms aimed at LaunchReminderReceiver go off, so the test counts on the
		// constructor above having scheduled one.
		Device.fireAlarms(LaunchReminderReceiver.class);
	}

	@Test
	public void aWeekWithoutLaunchingPostsTheReminderWhoseTapIsTracked() {
		launchedDaysAgo(7);
		// Seven days without a launch is not enough, so nothing is posted yet.
		assertEquals(0, shadowOf(notifications).size());

		launchedDaysAgo(8);
		assertEquals(1, shadowOf(notifications).size());
		// The closing brace matches the end of the hit map's text when "Notified" is the last
		// entry and no value was added, so a label such as "Notified - Clicked" does not count
		// here.
		assertEquals(1, tracked("action=week has passed, label=Notified}"));

		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(TapperAppActivity.class.getName(), tap.getComponent().getClassName());
		// Starting the activity with the tap's intent is what sends the "Clicked" hit.
		Robolectric.buildActivity(TapperAppActivity.class, tap).setup();
		assertEquals(1, tracked("label=Notified - Clicked"));
	}

	@Test
	public void aReminderWhoseActivityIsMisnamedOpensTheApp() {
		final Resources real = app.getResources();
		// The wrapper gives a class name that does not exist for R.string.notifi_class and passes
		// every other string through unchanged.
		Context misnamed = new ContextWrapper(app) {
			public Resources getResources() {
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					public String getString(int id) {
						return id == R.string.notifi_class ? "com.example.Missing" : real.getString(id);
					}
				};
			}
		};
		app.getSharedPreferences("PHOTO_PREFS", 0).edit().putString("launch_day", Device.daysAgo(8)).commit();
		// The receiver is called directly with the wrapper, and no alarm is involved; the wrapper
		// hands on preference reads to app, so it sees the day stored above.
		new LaunchReminderReceiver().onReceive(misnamed, new Intent());
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(TapperAppActivity.class.getName(), tap.getComponent().getClassName());
	}
}
