/*
 * Tests the promo alarm path. LaunchReminder is constructed, the alarms aimed at
 * LaunchPromoReceiver are fired, and the receiver's timers then post a push notification and open
 * a market page for ads from the installed campaign. Those timers run off the test thread, so the
 * tests wait for tracker hits or sleep briefly instead of idling the looper. The local hour is set
 * by switching the default time zone. The day_passed and week_passed dates decide which timer
 * acts: the push timer after more than a day, posting at hours 16 through 20, and the market timer
 * after more than a week.
 */
package com.taltarel.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Device.tracked;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.syvotra.brokenscreenprank.R;
import com.taltarel.ads.ConstValues;
import com.taltarel.ads.init_db;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class LaunchPromoReceiverTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	SharedPreferences settings = app.getSharedPreferences("Ads_Services", 0);
	/**
	 * The default time zone is saved because promoAlarm replaces it.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		Device.prepare(true);
		Device.installCampaign();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The promo alarm going off when the clock shows this hour, with the day and week last seen. */
	private void promoAlarm(int hour, Integer dayPassed, Integer weekPassed) {
		// Picks the GMT offset that makes the local clock show the wanted hour; at 03 UTC an hour
		// of 18 gives 15, which is folded to -9 to stay within the range that GMT offsets allow.
		int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		offset = offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		// Clearing first means a null argument leaves that date unset.
		SharedPreferences.Editor editor = settings.edit().clear();
		if (dayPassed != null) {
			editor.putString("day_passed", Device.daysAgo(dayPassed));
		}
		if (weekPassed != null) {
			editor.putString("week_passed", Device.daysAgo(weekPassed));
		}
		editor.commit();
		// Clearing old notifications lets each alarm's push be counted from zero.
		notifications.cancelAll();
		new LaunchReminder(app);
		Device.fireAlarms(LaunchPromoReceiver.class);
	}

	/** Gives the timer's first tick, which runs at once, the time to act. */
	private static void tick() throws InterruptedException {
		// Half a second is long enough for the first tick to act, or to show that it did nothing.
		Thread.sleep(500);
	}

	@Test
	public void thePushAdIsPostedWithItsImageAndOpensItsMarketPage() throws Exception {
		promoAlarm(18, 2, null);
		Device.waitFor(() -> tracked("action=Push, label=Notified") == 1);

		Notification push = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("market://details?id=com.example.funnyfaces", shadowOf(push.contentIntent).getSavedIntent().getDataString());
		assertEquals(R.layout.notification_custom_remote, push.contentView.getLayoutId());
		assertEquals("1", new init_db(app).select_Ads_Used("3"));
		// Posting resets day_passed to today.
		assertEquals(Device.daysAgo(0), settings.getString("day_passed", ""));
		// the first week check only notes the day
		assertEquals(Device.daysAgo(0), settings.getString("week_passed", ""));
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void thePushTimerStartsAfterMoreThanADayAndPostsFrom4To9Pm() throws Exception {
		// Neither an unset day nor one exactly a day old posts anything, and the one-day-old date
		// stays as it was.
		promoAlarm(18, null, null);
		tick();
		promoAlarm(18, 1, null);
		tick();
		assertEquals(Device.daysAgo(1), settings.getString("day_passed", ""));
		assertEquals(0, shadowOf(notifications).size());
		// the tracker hit comes after the timer cancels itself; waiting only for the notification
		// let that cancel reach the next alarm's timer, since the receiver instance is reused here
		int posted = 0;
		// Hours 16 and 20 lie in the posting window; the expected count grows because the tracker
		// total accumulates across alarms.
		for (int hour : new int[] { 16, 20 }) {
			promoAlarm(hour, 2, null);
			int pushes = ++posted;
			Device.waitFor(() -> tracked("action=Push, label=Notified") == pushes);
			assertEquals(1, shadowOf(notifications).size());
		}
		// Hours 15 and 21 lie outside the window, so nothing is posted.
		for (int hour : new int[] { 15, 21 }) {
			promoAlarm(hour, 2, null);
			tick();
			assertEquals(0, shadowOf(notifications).size());
		}
	}

	@Test
	public void theMarketAdOpensItsPageAfterMoreThanAWeek() throws Exception {
		// A week_passed exactly seven days old is not yet due; one eight days old opens the market
		// page.
		promoAlarm(18, 0, 7);
		tick();
		assertEquals(null, shadowOf(app).peekNextStartedActivity());

		promoAlarm(18, 0, 8);
		Device.waitFor(() -> tracked("action=Market, label=Notified") == 1);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.example.prankcalls", market.getDataString());
		// The page is started through the application rather than an activity, which needs the
		// new-task flag.
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void offlineTheMarketTimerOpensItsOwnAdAfterADayOfTicks() throws Exception {
		// the receiver that the alarms reach, 287 offline ticks into its day
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof LaunchPromoReceiver) {
				((LaunchPromoReceiver) wrapper.broadcastReceiver).countHourM = 287;
			}
		}
		// With no network the market timer still opens its page, starting from the raised tick
		// count.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		promoAlarm(18, 0, 8);
		Device.waitFor(() -> tracked("action=Market, label=Notified") == 1);
		assertEquals("market://details?id=com.example.prankcalls", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void thePushAndMarketTimersEachActOnTheirOwnAd() throws Exception {
		promoAlarm(18, 2, 8);
		// Both timers act on the same alarm, so the wait is for two Notified hits.
		Device.waitFor(() -> tracked("label=Notified") == 2);

		Notification push = shadowOf(notifications).getAllNotifications().get(0);
		ImageView image = push.contentView.apply(app, null).findViewById(R.id.img_notifi);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The notification shows the push ad's own image file.
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(ConstValues.path + "/push1.png")));
		assertEquals("market://details?id=com.example.funnyfaces", shadowOf(push.contentIntent).getSavedIntent().getDataString());
		assertEquals("market://details?id=com.example.prankcalls", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("1", new init_db(app).select_Ads_Used("3"));
		assertEquals("1", new init_db(app).select_Ads_Used("4"));
		// Ads 3 and 4 each get one use, recorded in the table and in aldata.txt.
		assertEquals("#1#0#\n#2#0#\n#3#1#\n#4#1#", new String(Files.readAllBytes(new File(ConstValues.path, "aldata.txt").toPath())));
	}

	@Test
	public void writeDataMovesThePromoAlarmToADailyOneFromMidnight() {
		LaunchReminder reminder = new LaunchReminder(app);
		reminder.setRepeatingAlarm_WriteData();

		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		List<ShadowAlarmManager.ScheduledAlarm> promo = Device.alarmsTo(LaunchPromoReceiver.class);
		assertEquals(1, promo.size());
		assertEquals(AlarmManager.INTERVAL_DAY, promo.get(0).getIntervalMs());
		// The alarm's trigger time must match today's midnight to within 999 ms either way.
		assertEquals(midnight.getTimeInMillis(), promo.get(0).getTriggerAtMs(), 999);
	}
}
