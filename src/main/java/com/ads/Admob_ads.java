/*
 * Loads and shows Google Mobile Ads interstitials and banners, and reports each ad lifecycle
 * callback to Google Analytics through one EasyTracker, using the app package name as event
 * category. The enter and mid interstitials show themselves as soon as they load. If they fail to
 * load, they fall back to the HouseAds activity when a network is connected. The exit interstitial
 * is only preloaded; admob_interstitialAd_Exit_Show later shows it or falls back, and the activity
 * finishes when the exit ad closes or sends the user out of the app. Ad unit IDs are read from
 * static adsIDs fields at request time.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.taltarel.ads.HelperTools;
import com.taltarel.ads.HouseAds;

public class Admob_ads {

	/**
	 * Each field holds only the latest ad from its method, and each new call replaces the previous
	 * instance. The listeners call isLoaded and show on these fields rather than on a local, so
	 * they act on whichever instance is current.
	 */
	private InterstitialAd interstitial,interstitial_mid,interstitial_Exit;
	EasyTracker easyTracker;
	Context context;

	/**
	 * The context is kept for building banner AdViews, and analytics events go through the
	 * EasyTracker instance obtained for it.
	 */
	public Admob_ads(Context context) {
		easyTracker = EasyTracker.getInstance(context);
		this.context = context;
	}

	/**
	 * Requests the enter interstitial and shows it from onAdLoaded, so it appears as soon as it
	 * arrives rather than at a moment the caller picks.
	 */
	public void admob_interstitialAd_Enter(final Activity activity) {

		easyTracker.send(MapBuilder.createEvent(activity.getPackageName(),
				"Interstitial", "InterstitialNewRequest", null).build());

		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(adsIDs.admob_inter);
		AdRequest adRequest = new AdRequest.Builder().build();
		// loadAd is asynchronous, and its outcome reaches the listener attached just below through
		// the callbacks.
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				Log.d("Admob", "Admob onAdLoaded");
				// isLoaded is checked again before show. "onShow" is sent only when show is
				// actually called, while "onReceiveAd" below is sent on every load.
				if (interstitial.isLoaded()) {
					interstitial.show();

					easyTracker.send(MapBuilder.createEvent(
							activity.getPackageName(), "Interstitial",
							"onShow", null).build());
				}
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onReceiveAd", null).build());
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				Log.d("Admob", "Admob Enter onAdFailedToLoad");

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onAdFailedToLoad", null).build());

				super.onAdFailedToLoad(errorCode);

				// On load failure the HouseAds activity is started with isBackPressed false, but
				// only when HelperTools reports a connection; otherwise nothing replaces the ad.
				Intent intent = new Intent(activity, HouseAds.class);
				if(HelperTools.isNetworkConnected(activity)){
					Log.v("House Ads", "House Ads : call Enter");
					intent.putExtra("isBackPressed", false);
					activity.startActivity(intent);
				}
			}

			@Override
			public void onAdOpened() {

				Log.d("Admob", "Admob onAdOpened");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onPresentScreen", null).build());
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {

				Log.d("Admob", "Admob onAdClosed");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onDismissScreen", null).build());
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {

				Log.d("Admob", "Admob onAdLeftApplication");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onLeaveApplication", null).build());
				super.onAdLeftApplication();
			}

		});

	}

	/**
	 * Follows the same flow as the enter interstitial but uses admob_mid and its own field. Its
	 * log text and analytics labels are identical to the enter ad's, so the two cannot be told
	 * apart in the events.
	 */
	public void admob_interstitialAd_Mid(final Activity activity) {
		easyTracker.send(MapBuilder.createEvent(activity.getPackageName(),
				"Interstitial", "InterstitialNewRequest", null).build());

		interstitial_mid = new InterstitialAd(activity);
		interstitial_mid.setAdUnitId(adsIDs.admob_mid);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial_mid.loadAd(adRequest);

		interstitial_mid.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				Log.d("Admob", "Admob onAdLoaded");
				if (interstitial_mid.isLoaded()) {
					interstitial_mid.show();

					easyTracker.send(MapBuilder.createEvent(
							activity.getPackageName(), "Interstitial",
							"onShow", null).build());
				}
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onReceiveAd", null).build());
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				Log.d("Admob", "Admob Enter onAdFailedToLoad");

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onAdFailedToLoad", null).build());

				super.onAdFailedToLoad(errorCode);

				Intent intent = new Intent(activity, HouseAds.class);
				if(HelperTools.isNetworkConnected(activity)){
					Log.v("House Ads", "House Ads : call Enter");
					intent.putExtra("isBackPressed", false);
					activity.startActivity(intent);
				}
			}

			@Override
			public void onAdOpened() {

				Log.d("Admob", "Admob onAdOpened");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onPresentScreen", null).build());

				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {

				Log.d("Admob", "Admob onAdClosed");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onDismissScreen", null).build());

				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {

				Log.d("Admob", "Admob onAdLeftApplication");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onLeaveApplication", null).build());

				super.onAdLeftApplication();
			}

		});
	}

	/**
	 * Only preloads the exit interstitial; showing it is left to admob_interstitialAd_Exit_Show. A
	 * load failure here only logs and tracks, with no fallback until that show call.
	 */
	public void admob_interstitialAd_Exit(final Activity activity) {

		easyTracker.send(MapBuilder.createEvent(activity.getPackageName(),
				"Interstitial", "InterstitialNewRequest", null).build());

		interstitial_Exit = new InterstitialAd(activity);
		interstitial_Exit.setAdUnitId(adsIDs.admob_exit);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial_Exit.loadAd(adRequest);

		interstitial_Exit.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				Log.d("OK", "Received ad");

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onReceiveAd", null).build());

				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				Log.d("Admob", "Admob exit onAdFailedToLoad");

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onAdFailedToLoad", null).build());

				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onPresentScreen", null).build());

				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onDismissScreen", null).build());

				super.onAdClosed();
				// Closing the exit ad finishes the activity, so the user leaves right after seeing
				// it.
				activity.finish();
			}

			@Override
			public void onAdLeftApplication() {

				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Interstitial",
						"onLeaveApplication", null).build());

				super.onAdLeftApplication();

				// The activity also finishes when a click on the exit ad takes the user out of the
				// app.
				activity.finish();
			}
		});
	}

	/**
	 * Precondition: admob_interstitialAd_Exit must have run on this object first; otherwise
	 * interstitial_Exit is null and isLoaded throws.
	 */
	public void admob_interstitialAd_Exit_Show(Activity activity) {

		if (interstitial_Exit.isLoaded()) {
			interstitial_Exit.show();

			easyTracker.send(MapBuilder.createEvent(activity.getPackageName(),
					"Interstitial", "onShow", null).build());
		}else{
			// When the exit ad is not ready, HouseAds is launched with isBackPressed true (only
			// when connected), and the activity finishes at once in both cases. When the ad is
			// shown instead, finishing waits for onAdClosed or onAdLeftApplication.
			Intent intent = new Intent(activity, HouseAds.class);
			if(HelperTools.isNetworkConnected(activity)){
				Log.v("House Ads", "House Ads : call Enter");
				intent.putExtra("isBackPressed", true);
				activity.startActivity(intent);
			}
			activity.finish();
		}

	}

	/**
	 * Each call creates a new SMART_BANNER AdView and adds it to adContainer, so repeated calls
	 * stack extra banners in the same container.
	 */
	public void admob_bannerAds(final Activity activity, ViewGroup adContainer) {

		easyTracker.send(MapBuilder.createEvent(activity.getPackageName(),
				"Banner", "BannerNewRequest", null).build());

		// The AdView is built from the constructor's context; the passed activity supplies only
		// the package name for events.
		AdView adview = new AdView(context);
		adview.setAdUnitId(adsIDs.admob_banner);
		adview.setAdSize(AdSize.SMART_BANNER);
		adContainer.addView(adview);

		AdRequest adRequest = new AdRequest.Builder().build();

		adview.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.d("OK", "Received ad");
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Banner", "onReceiveAd",
						null).build());
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Banner", "onPresentScreen",
						null).build());
				super.onAdOpened();
			}

			@Override
			public void onAdLeftApplication() {
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Banner",
						"onLeaveApplication", null).build());
				super.onAdLeftApplication();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Banner",
						"onFailedToReceiveAd", null).build());
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdClosed() {
				easyTracker.send(MapBuilder.createEvent(
						activity.getPackageName(), "Banner",
						"onDismissScreen", null).build());
				super.onAdClosed();
			}
		});

		// loadAd comes last, after the view is attached and the listener set.
		adview.loadAd(adRequest);
	}

}
