/*
 * Starts the app's services from one constructor call: an ad list task, AppRater's launch
 * handling, today's day-of-year stamp, a LaunchReminder, a recurring alarm and then a new-version
 * check. The version check has two phases. CheckNewVersion runs asynchronously and writes its
 * verdict to the "PREFS" preferences, while checkNewVersion reads those preferences during the
 * same call. So a newly announced version appears as a dialog only on a later launch. Server
 * queries run only after more than three days have passed, judged by a day stamp kept in
 * "Ads_Services".
 */
package com.taltarel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.adsservices_final.R;
import com.hamid.service.AlarmReceiver;
import com.taltarel.ads.AdListIn;
import com.taltarel.ads.init_db;
import com.taltarel.notif.LaunchReminder;

import java.util.Calendar;

public class use_services {
	/**
	 * The server base comes from the "updates.server" system property, with a built-in default;
	 * the page name and ".aspx" are appended for each request.
	 */
	String BaseUrl = System.getProperty("updates.server", "http://updates.example") + "/apps/";// (pagename.aspx);
	Context mContext;
	Activity mActivity;
	String pageName = "";

	/**
	 * The activity is needed for AppRater's UI-thread posting and for the root view used when
	 * inflating the version dialog.
	 */
	public use_services(Context context, Activity activity, String Page) {
		this.mContext = context;
		mActivity = activity;
		this.pageName = Page;

		init_db mInit_db = new init_db(context);
		new AdListIn(context, mInit_db).execute();
		// false marks a startup call, so AppRater applies its launch and day thresholds.
		AppRater.app_launched(context, activity, false);

		// save launch day to write down your launches in preferences
		// TODO:(it must be adjusted when new year starts!)
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		SharedPreferences settings = mContext.getSharedPreferences(
				"PHOTO_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit().putString(
				"launch_day", currentDay + "");
		editor.commit();

		
		new LaunchReminder(context);

		AlarmReceiver.setRecurringAlarm(context);
		checkNewVersion();
	}

	/**
	 * The check started in the first branch is asynchronous, so the second branch reads the
	 * results of earlier runs, not this one.
	 */
	void checkNewVersion() {
		// asks the server for the latest version
		if (is3DayHasPassed()) {
			new CheckNewVersion(mContext).execute(BaseUrl + pageName + ".aspx");

		}
		if (NewAppIsAvailable()) {
			AlertDialog.Builder imageDialog = new AlertDialog.Builder(mContext);
			// Not cancelable, so the back key and taps outside do not close it.
			imageDialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_new_version,
					(ViewGroup) mActivity.findViewById(R.id.dialog_new_version_layout));
			Button btn = (Button) layout
					.findViewById(R.id.download_button);

			btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// An empty stored value means there is nothing to open; the stored id is the
					// raw server response.
					if (!getNewVersionUrl().equalsIgnoreCase("")) {
						openWebURL(getNewVersionUrl());
					}
				}
			});
			imageDialog.setView(layout);
			// After the dialog is shown, a fresh server check runs regardless of the three-day
			// limit, refreshing the stored verdict.
			imageDialog.show();
			// asks the server for the latest version
			new CheckNewVersion(mContext).execute(BaseUrl + pageName + ".aspx");
		}

	}

	// ///3 DAY is passed:
	private Boolean is3DayHasPassed() {
		// get launch day
		// TODO:(it must be adjusted when new year starts!)
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		SharedPreferences settings = mContext.getSharedPreferences(
				"Ads_Services", Context.MODE_PRIVATE);
		// The result is true, with the stamp moved to today, only when more than three days have
		// passed since the stored day; the first call stores today and returns false.
		int SavedDay = Integer.parseInt(settings.getString("3day_passed", "0"));
		if (SavedDay != 0) {
			Log.i("PhotoEffects", "saved day is not 0");
			if (currentDay >= SavedDay) {
				// current day is more probable
				Log.i("WhatsAppImoticons", "currentDay(" + currentDay
						+ ") is BIGGER than SavedDay(" + SavedDay + ")");
				// Example: saved 100 and today 104 give 4 > 3, so true; today 103 gives false.
				if (currentDay - SavedDay > 3) {
					SharedPreferences.Editor editor = settings.edit()
							.putString("3day_passed", currentDay + "");
					editor.commit();
					return true;
				} else {
					return false;
				}

			} else {
				Log.i("WhatsAppImoticons", "currentDay(" + currentDay
						+ ") is SMALLER than SavedDay(" + SavedDay + ")");
				// saved day is more probable
				// year is not adjusted!!
				if (365 - SavedDay + currentDay > 3) {
					SharedPreferences.Editor editor = settings.edit()
							.putString("3day_passed", currentDay + "");
					editor.commit();
					return true;
				} else {
					return false;
				}

			}

		} else {
			// no record for launch day
			// save day
			SharedPreferences.Editor editor = settings.edit().putString(
					"3day_passed", currentDay + "");
			editor.commit();
			return false;
		}

	}

	// /////////////CHECK VERSION

	private boolean NewAppIsAvailable() {
		// A new version counts only if both VersionStatus and NewAppAvailable are true in "PREFS".
		boolean isNew = false;
		SharedPreferences settings = mContext.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

		if (getVersionStatus()) {
			isNew = settings.getBoolean("NewAppAvailable", false);
		}
		return isNew;
	}

	private boolean getVersionStatus() {
		boolean my_status = false;
		SharedPreferences prefs = mContext.getSharedPreferences("PREFS",
				Context.MODE_PRIVATE);
		try {
			my_status = prefs.getBoolean("VersionStatus", false);
		} catch (Exception ea) {

		}
		return my_status;
	}

	private String getNewVersionUrl() {
		SharedPreferences settings = mContext.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		return settings.getString("NewAppVersionUrl", "");
	}

	private void openWebURL(String inURL) {
		if (inURL != null && !inURL.equalsIgnoreCase("")) {
			Intent browse = new Intent(Intent.ACTION_VIEW);

			// The stored server response becomes the market id, so a body like "com.example.app"
			// opens that app's store page.
			browse.setData(Uri.parse("market://details?id=" + inURL));

			mContext.startActivity(browse);
		}

	}
}
