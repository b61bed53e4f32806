/*
 * Tests init_db directly on a small fixed data set: two FULL ads, one PUSH ad, one country, and an
 * aldata.txt with a zero use count per ad id. The tests check the lookups, the two kinds of
 * delete, and the use counts kept both in the table and in the file. They also check that ad
 * selection skips installed apps and prefers the least used ad.
 */
package com.taltarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class InitDbTest {

	Application app = RuntimeEnvironment.getApplication();
	init_db db;
	File aldata = new File(ConstValues.path, "aldata.txt");

	@Before
	public void setUp() throws Exception {
		Device.prepare(true);
		db = new init_db(app);
		db.insert_Ads_T("com.example.a", "FULL", "0", "1", "A", "A", "a.png");
		db.insert_Ads_T("com.example.b", "FULL", "0", "2", "B", "B", "b.png");
		db.insert_Ads_T("com.example.c", "PUSH", "0", "1", "C", "C", "c.png");
		db.insert_Countries_T("USA");
		// One #id#count# line per ad id, all starting at zero.
		write("#1#0#\n#2#0#\n#3#0#\n");
	}

	private void write(String text) throws Exception {
		FileWriter out = new FileWriter(aldata);
		out.write(text);
		out.close();
	}

	/**
	 * Registers the package with Robolectric's package manager so that it counts as installed;
	 * HouseAdsTest uses this too.
	 */
	static void install(String packageName) {
		PackageInfo installed = new PackageInfo();
		installed.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
	}

	@Test
	public void theTablesAnswerWhatTheyHold() {
		assertTrue(db.isCountryExist("USA"));
		assertFalse(db.isCountryExist("GBR"));
		assertTrue(db.isPackageExist("com.example.c", "PUSH"));
		assertFalse(db.isPackageExist("com.example.c", "FULL"));
		assertTrue(db.isDBFull());
		assertEquals("com.example.a", db.getAd()[1]);
		assertEquals("c.png", db.getAd_ByType("PUSH")[7]);

		db.delete_data();
		assertFalse(db.isDBFull());
		assertFalse(db.isCountryExist("USA"));
		db.insert_Ads_T("com.example.a", "FULL", "0", "1", "A", "A", "a.png");
		// After an ad is added back, delete_Ads_T on its own also leaves isDBFull false.
		db.delete_Ads_T();
		assertFalse(db.isDBFull());
	}

	@Test
	public void useCountsAreKeptInTheTableAndInAldata() throws Exception {
		db.update_Ads_Used("1");
		assertEquals("1", db.select_Ads_Used("1"));
		// The file is rewritten with the new count and without the trailing newline.
		assertEquals("#1#1#\n#2#0#\n#3#0#", new String(Files.readAllBytes(aldata.toPath())));

		write("#1#4#\n#2#7#\n#3#0#\n");
		// The counts read from the file replace those in the table.
		db.update_Ads_Used_FromSDcard();
		assertEquals("4", db.select_Ads_Used("1"));
		assertEquals("7", db.select_Ads_Used("2"));
	}

	@Test
	public void theLeastUsedAdWhoseAppIsNotInstalledComesFirst() {
		assertEquals("com.example.a", db.getAd_ByType("FULL")[1]);
		// Once ad 1 is used, ad 2 has the lower count. After b is installed, a is picked despite
		// its count, and with both installed no FULL ad is left.
		db.update_Ads_Used("1");
		assertEquals("com.example.b", db.getAd_ByType("FULL")[1]);

		install("com.example.b");
		assertEquals("com.example.a", db.getAd_ByType("FULL")[1]);
		install("com.example.a");
		assertEquals(null, db.getAd_ByType("FULL"));
		assertEquals("com.example.c", db.getAd()[1]);
	}
}
