/*
 * Tests for use_services start-up. Each test runs against a stub HTTP server that serves
 * SERVER_FILES, and Device.prepare(true) runs AsyncTasks in the caller. The tests check that the
 * campaign is stored, the launch counters and day stamps in three preference files, the three
 * repeating alarms, and a new version offered after more than three days.
 */
package com.taltarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.syvotra.brokenscreenprank.R;
import com.sun.net.httpserver.HttpServer;
import com.hamid.service.AlarmReceiver;
import com.taltarel.ads.init_db;
import com.taltarel.notif.LaunchPromoReceiver;
import com.taltarel.notif.LaunchReminderReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class UseServicesTest {

	Activity activity;
	SharedPreferences settings;
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		Device.prepare(true);
		// The server listens on the "stub.port" port, and tearDown stops it so the next test can
		// bind the port again.
		server = Device.server(Device.SERVER_FILES);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		settings = activity.getSharedPreferences("Ads_Services", 0);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void start() {
		new use_services(activity, activity, "1113");
		// Idling runs the work that the start posted to the main thread before the asserts read
		// its results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startingTheServicesFetchesTheCampaignAndSetsTheAlarms() {
		start();

		assertTrue(new init_db(activity).isDBFull());
		assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		assertEquals(Device.daysAgo(0), activity.getSharedPreferences("PHOTO_PREFS", 0).getString("launch_day", ""));
		assertEquals(Device.daysAgo(0), settings.getString("3day_passed", ""));

		assertEquals(AlarmManager.INTERVAL_DAY, Device.alarmsTo(LaunchReminderReceiver.class).get(0).getIntervalMs());
		// The promo alarm repeats every two hours, which is 7,200,000 ms.
		assertEquals(2 * AlarmManager.INTERVAL_HOUR, Device.alarmsTo(LaunchPromoReceiver.class).get(0).getIntervalMs());
		assertEquals(AlarmManager.INTERVAL_DAY, Device.alarmsTo(AlarmReceiver.class).get(0).getIntervalMs());
	}

	@Test
	public void aNewVersionFoundAfterThreeDaysIsOfferedOnTheNextStart() {
		SharedPreferences prefs = activity.getSharedPreferences("PREFS", 0);
		settings.edit().putString("3day_passed", Device.daysAgo(3)).commit();
		start();
		// Three days since the stamp is not yet enough, so no update URL is stored.
		assertNull(prefs.getString("NewAppVersionUrl", null));

		settings.edit().putString("3day_passed", Device.daysAgo(4)).commit();
		start();
		assertEquals("com.syvotra.brokenscreenprank", prefs.getString("NewAppVersionUrl", null));
		// The start that stores the URL shows no dialog; only the next start shows it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.download_button).performClick();
		assertEquals("market://details?id=com.syvotra.brokenscreenprank", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
