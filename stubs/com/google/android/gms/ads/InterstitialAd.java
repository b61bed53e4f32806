/*
 * Stand-in for the AdMob SDK's interstitial (the ad service is not rebuilt here). Its load reports
 * as AdRequest says; showing a loaded ad reports it opened, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements AdRequest.Loadable {

	private String adUnitId;
	private AdListener adListener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void onLoaded() {
		loaded = true;
	}

	public void loadAd(AdRequest request) {
		request.load(this);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		});
	}
}
