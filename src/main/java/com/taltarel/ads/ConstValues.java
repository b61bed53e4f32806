package com.taltarel.ads;

import android.os.Environment;

public class ConstValues {

	public static String path =  Environment.getExternalStorageDirectory()+"/data/data/taltarel/ads_services";
	public static String fileName = "ads.zip";
	public static String fileName2 = "ads2.zip";
	public static String fileName3 = "ads3.zip";

	public static String fileName_ar = "ads-ar.zip";
	public static String fileName_ar2 = "ads-ar2.zip";
	public static String fileName_ar3 = "ads-ar3.zip";


	public static String zipURL = "http://203.0.113.10:8081/prom/ads.zip";
	public static String zipURL2 = "http://203.0.113.10:8081/prom/ads2.zip";
	public static String zipURL3 = "http://203.0.113.10:8081/prom/ads3.zip";

	public static String zipURL_ar = "http://203.0.113.10:8081/prom/ads-ar.zip";
	public static String zipURL_ar2 = "http://203.0.113.10:8081/prom/ads-ar2.zip";
	public static String zipURL_ar3 = "http://203.0.113.10:8081/prom/ads-ar3.zip";
	

	public static String alURL = "http://203.0.113.10:8081/prom/al.txt";

	public static String networkAds_URL = "http://ads-network.example/network/networkads.txt";

}
