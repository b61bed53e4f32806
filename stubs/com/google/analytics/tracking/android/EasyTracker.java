/*
 * Stand-in for the analytics tracker, which is not rebuilt here: every hit that the app sends is
 * written to the log under the tag "EasyTracker", and nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", hit.toString());
	}
}
