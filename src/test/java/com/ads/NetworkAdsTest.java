/*
 * Checks the daily alarm path from AlarmReceiver to networkAds. A local HTTP server serves a reply
 * file, the alarm is fired, and the tests read what landed in the Ads_Services preferences. They
 * cover the stored boolean, the first-launch and date keys, and the rule that a fetch happens only
 * once the saved date is more than three days old.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;

import com.hamid.service.AlarmReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences settings = app.getSharedPreferences("Ads_Services", 0);
	HttpServer server;

	@Before
	public void setUp() {
		Device.prepare(true);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The ad-network server's reply, then AlarmReceiver's recurring alarm going off. */
	private void alarmWithReply(String reply) throws Exception {
		// The server serves this folder, so the reply sits at network/networkads.txt under its
		// root.
		new File(folder.getRoot(), "network").mkdirs();
		FileWriter out = new FileWriter(new File(folder.getRoot(), "network/networkads.txt"));
		out.write(reply);
		out.close();
		server = Device.server(folder.getRoot());
		AlarmReceiver.setRecurringAlarm(app);
		// The receiver must have scheduled a repeating alarm with a one-day interval before it is
		// fired.
		assertEquals(AlarmManager.INTERVAL_DAY, Device.alarmsTo(AlarmReceiver.class).get(0).getIntervalMs());
		Device.fireAlarms(AlarmReceiver.class);
		server.stop(0);
	}

	@Test
	public void theAlarmStoresWhetherTheNetworkIsAdmob() throws Exception {
		alarmWithReply("network=admob\n");
		assertTrue(settings.getBoolean("networkAds", false));
		assertEquals("0", settings.getString("f_launch_NA", ""));
		assertEquals(Device.daysAgo(0), settings.getString("networkAds_data", ""));

		// Clearing the saved date lets the second alarm fetch again instead of being held back by
		// the three-day rule.
		settings.edit().clear().commit();
		alarmWithReply("network=mopub\n");
		assertFalse(settings.getBoolean("networkAds", true));
	}

	@Test
	public void theSettingIsFetchedAgainOnlyAfterThreeDays() throws Exception {
		// A date exactly three days old is not yet due, so the stored false survives; a date four
		// days old triggers the fetch.
		settings.edit().putString("f_launch_NA", "0").putString("networkAds_data", Device.daysAgo(3)).putBoolean("networkAds", false).commit();
		alarmWithReply("network=admob\n");
		assertFalse(settings.getBoolean("networkAds", true));
		settings.edit().putString("networkAds_data", Device.daysAgo(4)).commit();
		alarmWithReply("network=admob\n");
		assertTrue(settings.getBoolean("networkAds", false));
	}
}
