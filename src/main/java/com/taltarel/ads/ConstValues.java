/*
 * Holds the storage folder, zip file names and server URLs that AdListIn uses. Each zip file name
 * equals the last path segment of the URL in the same position, because downloads are saved under
 * that segment and extracted by the file name.
 */
package com.taltarel.ads;

import android.os.Environment;

public class ConstValues {

	/**
	 * Folder on external storage that holds the downloaded zips, their extracted files and v.txt;
	 * every field here is public and not final, so any code may reassign it.
	 */
	public static String path =  Environment.getExternalStorageDirectory()+"/data/data/taltarel/ads_services";
	public static String fileName = "ads.zip";
	public static String fileName2 = "ads2.zip";
	public static String fileName3 = "ads3.zip";

	public static String fileName_ar = "ads-ar.zip";
	public static String fileName_ar2 = "ads-ar2.zip";
	public static String fileName_ar3 = "ads-ar3.zip";


	// The promo server, read from the setting promo.server; the start and the tests point it at
	// this machine.
	static String promoServer = System.getProperty("promo.server", "http://203.0.113.10:8081");

	/**
	 * promoServer must stay declared above these lines, since a static initializer cannot read a
	 * later field by its simple name.
	 */
	public static String zipURL = promoServer + "/prom/ads.zip";
	public static String zipURL2 = promoServer + "/prom/ads2.zip";
	public static String zipURL3 = promoServer + "/prom/ads3.zip";

	public static String zipURL_ar = promoServer + "/prom/ads-ar.zip";
	public static String zipURL_ar2 = promoServer + "/prom/ads-ar2.zip";
	public static String zipURL_ar3 = promoServer + "/prom/ads-ar3.zip";
	

	public static String alURL = promoServer + "/prom/al.txt";

	/**
	 * Reads its own property, network.server, so it can point to a different host than
	 * promoServer.
	 */
	public static String networkAds_URL = System.getProperty("network.server", "http://ads-network.example") + "/network/networkads.txt";

}
