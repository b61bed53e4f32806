/*
 * Stand-in for the MoPub ad SDK's interstitial (the ad service is not rebuilt here). A load
 * reports later on the main thread: loaded when the ad unit id is set, failed when it is empty.
 * Showing a loaded ad reports it shown, then dismissed. A destroyed ad reports nothing more.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final String adUnitId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;
	private boolean ready;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			public void run() {
				if (adUnitId != null && adUnitId.length() > 0) {
					ready = true;
					listener.onInterstitialLoaded(MoPubInterstitial.this);
				} else {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		if (!ready) {
			return false;
		}
		ready = false;
		handler.post(new Runnable() {
			public void run() {
				listener.onInterstitialShown(MoPubInterstitial.this);
				listener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
