/*
 * Exercises TapperAppActivity under Robolectric: the launch dialog and scheduled alarms, the MoPub
 * enter and exit interstitials driven by looper time, the touch that cracks the screen, back
 * presses, and the tracker labels of each MoPub callback. Time is moved with idleFor on the main
 * looper, so an ad that appears after a delay is seen by advancing the clock rather than by
 * waiting. Tracker hits are counted through Device.tracked. Whether a callback counts as Enter or
 * Exit depends on the back presses that came before it.
 */
package com.syvotra.brokenscreenprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Device.tracked;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class TapperAppActivityTest {

	@Before
	public void setUp() {
		Device.prepare(true);
	}

	/**
	 * setup takes the activity through create, start, resume and visible in one step.
	 */
	private TapperAppActivity launch(Intent intent) {
		return Robolectric.buildActivity(TapperAppActivity.class, intent).setup().get();
	}

	/**
	 * Advances the main looper's clock, running every task that falls due within that time.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launchShowsTheInstructionsStartsTheServicesAndTheMoPubAds() {
		TapperAppActivity activity = launch(null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.dialog_txt), shadowOf(dialog).getMessage().toString());
		// Pressing OK and then idling lets the dialog's dismissal finish before it is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// use_services saved the launch day and set the reminder, promo and ad-network alarms
		String day = "" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		assertEquals(day, activity.getSharedPreferences("PHOTO_PREFS", 0).getString("launch_day", ""));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

		// The enter interstitial is not requested at launch; one second later its whole sequence
		// of request, load, show and dismiss has been tracked once.
		assertEquals(0, tracked("action=Enter-Interstitial"));
		idleFor(1);
		for (String step : Arrays.asList("InterstitialNewRequest", "InterstitialLoaded & ready", "InterstitialShown", "InterstitialDismissed")) {
			assertEquals(step, 1, tracked("action=Enter-Interstitial, label=" + step));
		}
		assertEquals(0, tracked("action=Exit-Interstitial"));
		// Thirty more seconds bring the exit interstitial's first request.
		idleFor(30);
		assertEquals(1, tracked("action=Exit-Interstitial, label=InterstitialNewRequest"));
		// the exit ad's answer is no Enter one
		assertEquals(4, tracked("action=Enter-Interstitial"));
	}

	@Test
	public void offlineNoAdIsRequested() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity never asks for an ad, even after the full 31
		// seconds.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch(null);
		idleFor(31);
		assertEquals(0, tracked("label=InterstitialNewRequest"));
	}

	@Test
	public void onlyTheFirstTouchCracksTheScreen() {
		TapperAppActivity activity = launch(null);
		ImageView screen = (ImageView) activity.findViewById(R.id.background);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		// A single touch-down at (10, 10) starts the sound, sets one of the six crack images and
		// vibrates for 500 ms.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

		assertTrue(activity.mPlayer.isPlaying());
		List<Integer> cracks = Arrays.asList(R.drawable.broken1, R.drawable.broken2, R.drawable.broken3,
				R.drawable.broken4, R.drawable.broken5, R.drawable.broken6);
		assertTrue(cracks.contains(shadowOf(screen.getBackground()).getCreatedFromResId()));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		// Pausing the player and clearing the background would make any effect of a second touch
		// visible; both stay unchanged.
		activity.mPlayer.pause();
		screen.setBackground(null);
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(activity.mPlayer.isPlaying());
		assertEquals(null, screen.getBackground());
	}

	@Test
	public void theFifthBackPressClosesAndNoAdIsRequestedAfterwards() {
		ActivityController<TapperAppActivity> controller = Robolectric.buildActivity(TapperAppActivity.class, null).setup();
		TapperAppActivity activity = controller.get();
		// Four presses leave the activity open; the fifth finishes it.
		for (int i = 0; i < 4; i++) {
			activity.onBackPressed();
		}
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Destroying the activity before its timers are due must leave no ad request behind.
		controller.pause().stop().destroy();
		idleFor(31);
		assertEquals(0, tracked("label=InterstitialNewRequest"));
	}

	@Test
	public void openingFromTheWeeklyReminderIsTracked() {
		// The weekly extra marks a launch from the reminder notification.
		launch(new Intent().putExtra("weekly", true));
		assertEquals(1, tracked("label=Notified - Clicked"));
	}

	@Test
	public void moPubCallbacksAreLoggedAndTrackedAsEnterOrExit() {
		TapperAppActivity activity = launch(null);
		idleFor(1);
		// A throwaway interstitial lets the callbacks be invoked directly, without a real load.
		MoPubInterstitial ad = new MoPubInterstitial(activity, "");
		activity.onInterstitialClicked(ad);
		activity.onInterstitialFailed(ad, MoPubErrorCode.NO_FILL);
		assertEquals(1, tracked("action=Enter-Interstitial, label=InterstitialClicked"));
		assertEquals(1, tracked("action=Enter-Interstitial, label=InterstitialFailed"));
		assertEquals(1, ShadowLog.getLogsForTag("MoPub").stream().filter(l -> l.msg.equals("Enter-Ad is clicked.")).count());
		// the not-ready ad is an Enter one here: it is logged, not shown
		activity.onInterstitialLoaded(ad);
		assertEquals(1, tracked("action=Enter-Interstitial, label=InterstitialLoaded & not ready"));

		// Five back presses switch the activity to its exit state, so the same callbacks are now
		// tracked and logged as Exit ones.
		for (int i = 0; i < 5; i++) {
			activity.onBackPressed();
		}
		activity.onInterstitialLoaded(ad);
		activity.onInterstitialShown(ad);
		activity.onInterstitialClicked(ad);
		activity.onInterstitialDismissed(ad);
		activity.onInterstitialFailed(ad, MoPubErrorCode.NO_FILL);
		for (String step : Arrays.asList("InterstitialLoaded & not ready", "InterstitialShown", "InterstitialClicked", "InterstitialDismissed", "InterstitialFailed")) {
			assertEquals(step, 1, tracked("action=Exit-Interstitial, label=" + step));
		}
		assertEquals(1, ShadowLog.getLogsForTag("MoPub").stream().filter(l -> l.msg.equals("Exit-Ad is dismissed.")).count());
	}
}
