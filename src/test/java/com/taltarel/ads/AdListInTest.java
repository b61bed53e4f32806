/*
 * Runs AdListIn against a local server of campaign files and checks what it installs. The results
 * land in the ad and country tables of init_db, in the images and text files under
 * ConstValues.path, and in the version and date keys of Ads_Services. The tests cover the weekly
 * refetch rule, keeping existing data when the served version matches v.txt, the Arabic locale's
 * own zip, and getItems downloading the images named in al.txt.
 */
package com.taltarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class AdListInTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences settings = app.getSharedPreferences("Ads_Services", 0);
	HttpServer server;
	/**
	 * The default locale is saved so that tearDown can undo the Arabic test's change.
	 */
	Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Device.prepare(true);
		server = Device.server(Device.SERVER_FILES);
	}

	@After
	public void tearDown() {
		server.stop(0);
		Locale.setDefault(locale);
	}

	/**
	 * A fresh init_db is filled by a full AdListIn run, then returned for checks.
	 */
	private init_db fetch() {
		init_db db = new init_db(app);
		new AdListIn(app, db).execute();
		return db;
	}

	private void assertCampaignInstalled(init_db db, String country) throws Exception {
		// Index 1 of an ad row is the package name and index 7 is the image file.
		assertEquals("com.example.crackquiz", db.getAd_ByType("FULL")[1]);
		assertEquals("com.example.funnyfaces", db.getAd_ByType("PUSH")[1]);
		assertEquals("mrkt1.png", db.getAd_ByType("MRKT")[7]);
		assertTrue(db.isCountryExist(country));
		for (String name : new String[] { "co.txt", "aldata.txt", "full1.png", "full2.png", "push1.png", "mrkt1.png" }) {
			assertTrue(name, new File(ConstValues.path, name).isFile());
		}
		assertEquals("3", new String(Files.readAllBytes(new File(ConstValues.path, "v.txt").toPath())));
		assertEquals(3, settings.getInt("comp_version", 0));
		assertEquals("0", settings.getString("f_launch", ""));
		assertEquals(Device.daysAgo(0), settings.getString("down_data", ""));
	}

	@Test
	public void theCampaignIsInstalled() throws Exception {
		assertCampaignInstalled(fetch(), "USA");
		assertTrue(zipDownloaded());
	}

	@Test
	public void anArabicDeviceInstallsAnArabicCampaign() throws Exception {
		Locale.setDefault(new Locale("ar", "EG"));
		assertCampaignInstalled(fetch(), "EGY");
		assertTrue(new File(ConstValues.path, "ads-ar.zip").isFile() || new File(ConstValues.path, "ads-ar2.zip").isFile());
	}

	/** Whether a campaign zip was downloaded since the last call, which takes it away. */
	private static boolean zipDownloaded() {
		// Both deletes must run, so the first result is stored before the second call instead of
		// being short-circuited away.
		boolean found = new File(ConstValues.path, "ads.zip").delete();
		return new File(ConstValues.path, "ads2.zip").delete() || found;
	}

	@Test
	public void theCampaignIsFetchedAgainOnlyAfterAWeekAndDownloadedOnlyWhenNew() throws Exception {
		// A date seven days old is not due, so nothing is fetched; a date eight days old is.
		settings.edit().putString("f_launch", "0").putString("down_data", Device.daysAgo(7)).commit();
		assertFalse(fetch().isDBFull());
		settings.edit().putString("down_data", Device.daysAgo(8)).commit();
		init_db db = fetch();
		assertTrue(db.isDBFull());
		// a saved day later in the year than today is last year's
		db.delete_data();
		assertTrue(zipDownloaded());
		// If today's day number were 100, the saved 101 counts as last year, so the fetch is due.
		settings.edit().putString("down_data", "" + (Integer.parseInt(Device.daysAgo(0)) + 1)).commit();
		assertTrue(fetch().isDBFull());
		// version 3 again: no download, and the countries on disk and the new week are kept
		assertFalse(zipDownloaded());
		assertTrue(db.isCountryExist("USA"));
		assertEquals(Device.daysAgo(0), settings.getString("down_data", ""));

		// Lowering v.txt to 2 makes the served version newer, so the zip is downloaded again.
		FileWriter version = new FileWriter(new File(ConstValues.path, "v.txt"));
		version.write("2");
		version.close();
		settings.edit().putString("down_data", Device.daysAgo(8)).commit();
		fetch();
		assertTrue(zipDownloaded());
	}

	@Test
	public void getItemsSavesTheImagesThatTheStoredListNames() throws Exception {
		// The stub server's port comes from the stub.port system property.
		String url = "http://127.0.0.1:" + Integer.getInteger("stub.port") + "/";
		server.stop(0);
		// A server over the app's own drawables provides real PNG files to download.
		server = Device.server(new File("src/main/res/drawable"));
		new File(ConstValues.path).mkdirs();
		FileWriter list = new FileWriter(new File(ConstValues.path, "al.txt"));
		list.write("#3####a#FULL#1#A#A#" + url + "broken1.png####b#PUSH#1#B#B#" + url + "close.png####");
		list.close();

		// getItems is called on its own, reading al.txt straight from disk without the rest of the
		// fetch.
		new AdListIn(app, new init_db(app)).getItems();

		assertTrue(new File(ConstValues.path, "broken1.png").length() > 0);
		assertTrue(new File(ConstValues.path, "close.png").length() > 0);
	}
}
