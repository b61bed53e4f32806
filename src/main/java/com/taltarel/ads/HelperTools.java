/*
 * Answers whether the device has a connected active network, a check callers can make before going
 * online.
 */
package com.taltarel.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HelperTools {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Null means there is no active network, which counts as offline.
		return info != null && info.isConnected();
	}
}
