/*
 * Keeps a launch count and first-launch time in the "apprater" preferences and, once both
 * thresholds are met, shows a feedback dialog whose "excellent" answer leads to a rate dialog that
 * opens the app's store page. app_launched is the entry point. It records in the static flags
 * from_start and from_promo whether the call came from startup or from a rate button, and the
 * dialog buttons read those flags later to decide whether to store "dontshowagain". The editor
 * created in app_launched is handed through both dialogs, so answers are committed through it
 * after app_launched has already committed the counters.
 */
package com.taltarel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.adsservices_final.R;

public class AppRater {
	/**
	 * Overwritten with the app_name resource each time a dialog is built, so this initial text is
	 * never shown.
	 */
	private static String APP_TITLE = "YOUR-APP-NAME";// App Name
	/**
	 * Replaced by the context's package name when a dialog is built, and used as the id in the
	 * market link.
	 */
	private static String APP_PNAME = "YOUR-PACKAGE-NAME";// Pname
	/**
	 * Both thresholds must hold: with 1 day and 3 launches, the third launch prompts only if at
	 * least 86,400,000 ms have passed since the first launch.
	 */
	private static int DAYS_UNTIL_PROMPT = 1;// Min number of days
	private static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches
	/**
	 * Only while this is true do the dialog answers persist "dontshowagain", so answers given
	 * after a rate-button call never silence the startup prompt.
	 */
	private static boolean from_start = false;
	private static boolean from_promo = false;
	/**
	 * Set when the user answers a startup prompt or rates; it is not stored, so it resets with the
	 * process, while "dontshowagain" persists.
	 */
	private static boolean hideInStart = false;

	/**
	 * btn_rate true means an explicit rate action, which shows the opinion dialog regardless of
	 * the counters; false means a normal startup, where the thresholds decide.
	 */
	public static void app_launched(Context mContext, Activity mActivity,
			boolean btn_rate) {
		if (btn_rate) {
			from_start = false;
			from_promo = true;
		} else {
			from_start = true;
			from_promo = false;
		}

		// Once "dontshowagain" is set, nothing below runs, so the launch counter also stops
		// growing; the rate button still opens the opinion dialog.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			if (btn_rate) {
				showOpenionDialog(mContext, prefs.edit());
			}
			return;
		}

		// One editor collects the counter and first-launch changes and is also passed to the
		// dialogs, whose buttons commit it again later.
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is stored yet, so the very first call starts the waiting
		// period at the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The day product is computed in int; at one day it is 86,400,000, well within range,
			// before being added to the long timestamp.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// Dialogs must be created on the UI thread; hideInStart is read when the runnable
				// runs, not when it is posted.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!hideInStart) {
							showOpenionDialog(mContext, editor);
						}
					}
				});

			}
		}

		if (from_promo) {
			showOpenionDialog(mContext, editor);
		}

		// Writes the counter and first-launch time synchronously; the dialog buttons later commit
		// the same editor with their own changes.
		editor.commit();
	}

	/**
	 * Rate opens the store page, remind only closes, and no thanks stops future startup prompts
	 * when the dialog came from startup.
	 */
	public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		 final Dialog dialog = new Dialog(mContext);
		
		// Title and package name are refreshed from the context on every build, replacing the
		// static placeholders.
		APP_TITLE = getString(mContext, R.string.app_name);
		// Pname
		APP_PNAME = mContext.getPackageName();
		dialog.setTitle(" " + APP_TITLE);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.parseColor("#d7d6d6"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(4, 4, 4, 4);
		TextView tv = new TextView(mContext);
		tv.setText(getString(mContext, R.string.if_enjoy) + " " + APP_TITLE
				+ ", " + getString(mContext, R.string.please_rate));
		tv.setTextColor(Color.WHITE);
		tv.setWidth(350);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText(getString(mContext, R.string.rate) + " " + APP_TITLE);
		b1.setBackgroundColor(Color.parseColor("#b3c833"));
		b1.setPadding(2, 2, 2, 2);
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ APP_PNAME)));
				// A null editor skips all persisting; the dialog still closes.
				if (editor != null) {
					// Only a startup prompt stores "dontshowagain"; either way hideInStart stops
					// further startup prompts in this process.
					if (from_start) {
						editor.putBoolean("dontshowagain", true);
						hideInStart = true;
					} else {
						hideInStart = true;
					}
					editor.commit();

				}
				dialog.dismiss();
			}
		});
		ll.addView(b1, layoutParams);
		Button b2 = new Button(mContext);
		b2.setText(R.string.remind);
		b2.setBackgroundColor(Color.parseColor("#00b5fa"));
		b2.setPadding(2, 2, 2, 2);
		b2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		ll.addView(b2, layoutParams);
		Button b3 = new Button(mContext);
		b3.setText(R.string.no_thanks);
		b3.setBackgroundColor(Color.parseColor("#e00202"));
		b3.setPadding(2, 2, 2, 2);
		b3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					if (from_start) {
						editor.putBoolean("dontshowagain", true);
						hideInStart = true;
					}
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3, layoutParams);

		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * The first question. "Excellent" forwards to showRateDialog with the same editor, while
	 * "good" and "bad" just close, storing "dontshowagain" when the dialog came from startup.
	 */
	public static void showOpenionDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
	final	Dialog dialog = new Dialog(mContext);
		APP_TITLE = getString(mContext, R.string.app_name);
		// Pname
		APP_PNAME = mContext.getPackageName();
		dialog.setTitle(" " + APP_TITLE);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.parseColor("#d7d6d6"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(4, 4, 4, 4);
		TextView tv = new TextView(mContext);
		tv.setText(getString(mContext, R.string.like_it));
		tv.setTextColor(Color.WHITE);
		tv.setWidth(350);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText(getString(mContext, R.string.excellent));
		b1.setBackgroundColor(Color.parseColor("#b3c833"));
		b1.setPadding(2, 2, 2, 2);
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The rate dialog is shown before this one is dismissed; the two are separate
				// Dialog objects.
				showRateDialog(mContext, editor);
				dialog.dismiss();
			}
		});
		ll.addView(b1, layoutParams);
		Button b2 = new Button(mContext);
		b2.setText(R.string.good);
		b2.setBackgroundColor(Color.parseColor("#00b5fa"));
		b2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (editor != null) {
					if (from_start) {
						editor.putBoolean("dontshowagain", true);
						hideInStart = true;
					}
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b2, layoutParams);
		Button b3 = new Button(mContext);
		b3.setText(R.string.bad);
		b3.setBackgroundColor(Color.parseColor("#e00202"));
		b3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (editor != null) {
					if (from_start) {
						editor.putBoolean("dontshowagain", true);
						hideInStart = true;
					}
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3, layoutParams);

		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * Looks the string up through the application context's resources.
	 */
	private static String getString(Context ctx, int resId) {
		return ctx.getApplicationContext().getResources().getString(resId);
	}
}
