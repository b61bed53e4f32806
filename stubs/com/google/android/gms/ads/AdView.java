/*
 * Stand-in for the AdMob SDK's banner view (the ad service is not rebuilt here): an empty view
 * whose load reports as AdRequest says.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements AdRequest.Loadable {

	private String adUnitId;
	private AdListener adListener = new AdListener() {
	};

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void onLoaded() {
	}

	public void loadAd(AdRequest request) {
		request.load(this);
	}
}
