/*
 * Stand-in for the AdMob SDK's ad request (the ad service is not rebuilt here). It also reports a
 * load for InterstitialAd and AdView: later on the main thread, to the listener set by then,
 * loaded when the ad unit id is set and failed (no fill) when it is empty.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	interface Loadable {
		String getAdUnitId();

		AdListener getAdListener();

		void onLoaded();
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	void load(final Loadable ad) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String adUnitId = ad.getAdUnitId();
				if (adUnitId != null && adUnitId.length() > 0) {
					ad.onLoaded();
					ad.getAdListener().onAdLoaded();
				} else {
					ad.getAdListener().onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}
}
