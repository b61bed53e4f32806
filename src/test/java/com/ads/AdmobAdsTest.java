/*
 * Drives the AdMob wrapper Admob_ads inside a Robolectric activity, setting the static unit IDs in
 * adsIDs per test and reading back the tracker events and started activities. Each ad call queues
 * work on the main looper, so the tests call idle() before asserting. A unit ID left empty makes
 * the load fail, and a failed interstitial must hand over to the HouseAds activity.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Device.tracked;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.taltarel.ads.HouseAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {

	Activity activity;
	Admob_ads ads;

	@Before
	public void setUp() {
		Device.prepare(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ads = new Admob_ads(activity);
	}

	@After
	public void tearDown() {
		// The unit IDs are static, so clearing them keeps one test's IDs from leaking into the
		// next.
		adsIDs.admob_inter = adsIDs.admob_mid = adsIDs.admob_exit = adsIDs.admob_banner = "";
	}

	private static void idle() {
		// Runs everything queued on the main looper, where the ad callbacks arrive.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int interstitial(String label) {
		return tracked("category=com.syvotra.brokenscreenprank, action=Interstitial, label=" + label + "}");
	}

	private void assertHouseAdStarted(boolean isBackPressed) {
		Intent houseAd = shadowOf(activity).getNextStartedActivity();
		assertEquals(HouseAds.class.getName(), houseAd.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(isBackPressed, houseAd.getBooleanExtra("isBackPressed", !isBackPressed));
	}

	@Test
	public void theEnterAdIsShownOnceLoadedAndAFailedMidAdOpensTheHouseAd() {
		adsIDs.admob_inter = "enter-unit";
		ads.admob_interstitialAd_Enter(activity);
		idle();
		for (String step : new String[] { "InterstitialNewRequest", "onShow", "onReceiveAd", "onPresentScreen", "onDismissScreen" }) {
			assertEquals(step, 1, interstitial(step));
		}

		// admob_mid was never set, so this load fails and opens HouseAds with isBackPressed false
		// while the activity stays open.
		ads.admob_interstitialAd_Mid(activity);
		idle();
		assertEquals(1, interstitial("onAdFailedToLoad"));
		assertHouseAdStarted(false);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theExitAdIsShownWhenLoadedAndClosingItFinishes() {
		adsIDs.admob_exit = "exit-unit";
		ads.admob_interstitialAd_Exit(activity);
		idle();
		assertEquals(1, interstitial("onReceiveAd"));
		assertEquals(0, interstitial("onShow"));

		ads.admob_interstitialAd_Exit_Show(activity);
		idle();
		assertEquals(1, interstitial("onShow"));
		assertEquals(1, interstitial("onDismissScreen"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anExitAdThatFailedGivesWayToTheHouseAd() {
		// No exit unit ID is set, so the load fails and the later show falls back to HouseAds as a
		// back-press exit.
		ads.admob_interstitialAd_Exit(activity);
		idle();
		ads.admob_interstitialAd_Exit_Show(activity);
		assertHouseAdStarted(true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSmartBannerIsAddedToTheContainer() {
		LinearLayout container = new LinearLayout(activity);
		// The first call, with no banner ID, fails yet still adds its view; the second succeeds,
		// hence two children, two requests and one of each outcome.
		ads.admob_bannerAds(activity, container);
		adsIDs.admob_banner = "banner-unit";
		ads.admob_bannerAds(activity, container);
		idle();
		assertEquals(2, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof AdView);
		assertEquals(2, tracked("action=Banner, label=BannerNewRequest"));
		assertEquals(1, tracked("action=Banner, label=onFailedToReceiveAd"));
		assertEquals(1, tracked("action=Banner, label=onReceiveAd"));
	}
}
