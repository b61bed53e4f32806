package com.ads;

/**
 * Ad unit IDs read by Admob_ads; the admob_ fields must be set before any ad is requested.
 */
public class adsIDs {

	public static String
	admob_banner = "",
	//Enter Interstitial
	admob_inter = "",
	//Mid Interstitial
	admob_mid = "",
	//Exit Interstitial
	admob_exit = "";
	
	public static String
	Banner = "",
	//Enter Interstitial
	InterstitialEnter = "YOUR_INTERSTITIAL_ENTER_AD_UNIT_ID",
	//Mid Interstitial
	InterstitialMid = "",
	//Exit Interstitial
	InterstitialExit = "";
	
}
