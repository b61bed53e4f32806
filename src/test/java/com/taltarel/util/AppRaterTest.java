/*
 * Tests for AppRater's rating prompts. They cover launch counting in the "apprater" preferences,
 * the opinion dialog that appears after enough launches and a day, the rate dialog that
 * "Excellent" leads to, and the "dontshowagain" flag that the answers set. Dialogs are read
 * through ShadowDialog.getLatestDialog, and buttons are pressed by their visible text.
 */
package com.taltarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	Activity activity;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// a new process: the prompt is not hidden yet
		Field hideInStart = AppRater.class.getDeclaredField("hideInStart");
		hideInStart.setAccessible(true);
		// A null target sets the static field, which puts it back to false before each test, so
		// one test's hidden prompt does not carry into the next.
		hideInStart.set(null, false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = activity.getSharedPreferences("apprater", 0);
	}

	private Dialog launch() {
		// False marks an app start; passing true is the rate-button path that the last test uses.
		AppRater.app_launched(activity, activity, false);
		return ShadowDialog.getLatestDialog();
	}

	private Dialog dueLaunch() {
		// 86,400,000 ms is one day, and another 1000 ms puts the first launch just past that day.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 24 * 60 * 60 * 1000 - 1000).commit();
		return launch();
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text; it returns null
	 * when there is none, and click then fails on that null.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(Dialog dialog, String text) {
		find(dialog.getWindow().getDecorView(), text).performClick();
	}

	@Test
	public void theOpinionDialogWaitsForThreeLaunchesAndADay() {
		assertNull(launch());
		assertNull(launch());
		assertNull(launch());
		// Three launches are counted, but no dialog appears because the first launch was only just
		// recorded.
		assertEquals(3, prefs.getLong("launch_count", 0));
		Dialog opinion = dueLaunch();
		assertTrue(opinion.isShowing());
		assertTrue(find(opinion.getWindow().getDecorView(), "How do you like this app?") != null);

		click(opinion, "Good");
		assertFalse(opinion.isShowing());
		assertTrue(prefs.getBoolean("dontshowagain", false));
		// Once "Good" has set the flag, launches are still counted, which takes the count to 4.
		launch();
		assertEquals(4, prefs.getLong("launch_count", 0));
	}

	@Test
	public void excellentLeadsToTheRateDialog() {
		// With 2 stored, the due launch brings the count to three, which the test expects to be
		// enough.
		prefs.edit().putLong("launch_count", 2).commit();
		click(dueLaunch(), "Excellent");
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(find(rate.getWindow().getDecorView(),
				"If you enjoy using Broken Screen Prank, please take a moment to rate it. Thanks for your support!") != null);
		click(rate, "Remind me later");
		assertFalse(rate.isShowing());
		// "Remind me later" closes the dialog without setting the flag, so the next due launch
		// prompts again.
		assertFalse(prefs.getBoolean("dontshowagain", false));

		click(dueLaunch(), "Excellent");
		click(ShadowDialog.getLatestDialog(), "Rate Broken Screen Prank");
		assertEquals("market://details?id=com.syvotra.brokenscreenprank", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
	}

	@Test
	public void noThanksStopsThePromptsFromAnAppStart() {
		prefs.edit().putLong("launch_count", 2).commit();
		click(dueLaunch(), "Excellent");
		click(ShadowDialog.getLatestDialog(), "No, thanks");
		assertTrue(prefs.getBoolean("dontshowagain", false));
	}

	@Test
	public void theRateButtonOpensTheOpinionDialogAtOnceAndStopsNothing() {
		// True shows the dialog at once, without the launch count or the day having passed.
		AppRater.app_launched(activity, activity, true);
		Dialog opinion = ShadowDialog.getLatestDialog();
		assertTrue(opinion.isShowing());
		click(opinion, "Bad");
		assertFalse(opinion.isShowing());
		assertFalse(prefs.getBoolean("dontshowagain", false));

		// prompts stopped from an app start leave the button working
		prefs.edit().putBoolean("dontshowagain", true).commit();
		AppRater.app_launched(activity, activity, true);
		// Even with the flag set, the button opens a fresh dialog rather than reusing the old one.
		assertTrue(ShadowDialog.getLatestDialog() != opinion && ShadowDialog.getLatestDialog().isShowing());
	}
}
