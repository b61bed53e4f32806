/*
 * Opens the HouseAds activity over a campaign installed by Device.installCampaign. The tests check
 * the full-screen ad it chooses, the use count it records in both the table and aldata.txt, the
 * market link opened on a click, and the tracker labels. The isBackPressed extra selects the exit
 * variant, which the second test shows moving to another ad and closing from its close button.
 */
package com.taltarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Device.tracked;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.syvotra.brokenscreenprank.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.prepare(true);
		Device.installCampaign();
	}

	/**
	 * setup takes the activity to the visible state, so the ad has already been picked and shown.
	 */
	private HouseAds show(boolean isBackPressed) {
		Intent intent = new Intent(app, HouseAds.class).putExtra("isBackPressed", isBackPressed);
		return Robolectric.buildActivity(HouseAds.class, intent).setup().get();
	}

	@Test
	public void theLeastUsedAdIsShownCountedAndOpensItsMarketPage() throws Exception {
		HouseAds ads = show(false);

		ImageView ad = (ImageView) ads.findViewById(R.id.house_ads);
		assertEquals(120, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		// Showing counts as a use of ad 1, stored in the table and mirrored as the first line of
		// aldata.txt.
		assertEquals("1", new init_db(app).select_Ads_Used("1"));
		assertTrue(new String(Files.readAllBytes(new File(ConstValues.path, "aldata.txt").toPath())).startsWith("#1#1#"));
		assertEquals(1, tracked("action=House Ads, label=Full Inter Show"));

		ad.performClick();
		assertEquals("market://details?id=com.example.crackquiz", shadowOf(ads).getNextStartedActivity().getDataString());
		assertTrue(ads.isFinishing());
		assertEquals(1, tracked("label=Full Inter Clicked"));
		// Installing the clicked package and letting ten minutes of looper time pass lets the
		// install be tracked.
		InitDbTest.install("com.example.crackquiz");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(1, tracked("label=Full Installed : com.example.crackquiz"));
	}

	@Test
	public void theExitAdTakesTurnsAndCloses() {
		// The first show uses up the least used ad, so the exit show that follows picks the other
		// one.
		show(false);
		HouseAds ads = show(true);

		assertEquals("com.example.glassbreaker", ads.getSharedPreferences("HouseAds", 0).getString("ad_details", "").split("#")[1]);
		assertEquals(1, tracked("label=Full Exit Show"));
		ads.findViewById(R.id.house_ads_close).performClick();
		assertTrue(ads.isFinishing());
		assertEquals(1, tracked("label=Full Exit close"));
	}
}
