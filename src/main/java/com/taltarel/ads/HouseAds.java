/*
 * Shows a full-screen promotional ad for another app, picked from the local ad database, either as
 * an interstitial or, when the launching intent carries isBackPressed true, as an exit ad.
 * onCreate asks init_db for the least-used FULL ad whose package is not installed. It saves that
 * ad's eight fields to the HouseAds preferences joined by '#', bumps its usage count in the
 * database and the usage file, and sends show and request events. Tapping the image opens the
 * store page for the ad's package, finishes, and later checks whether that package got installed;
 * the close button and back key send a close event labelled with InterORExit.
 */
package com.taltarel.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class HouseAds extends Activity {

	/**
	 * Ad row as returned by getAd_ByType: id, package, type, used, priority, English title, Arabic
	 * title, image file name; null when no ad qualifies.
	 */
	String[] ad_details;
	init_db db;
	EasyTracker easyTracker;
	/**
	 * Either "Inter" or "Exit", set in onCreate and inserted into the labels of the close and
	 * click analytics events.
	 */
	String InterORExit = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_ads);

		easyTracker = EasyTracker.getInstance(this);
		SharedPreferences pref = getSharedPreferences("HouseAds", MODE_PRIVATE);

		Bundle bunde = getIntent().getExtras();
		if (bunde != null && bunde.getBoolean("isBackPressed")) {
			InterORExit = "Exit";
			Log.v("House Ads", "House Ads : show Exit");
			String ad = pref.getString("ad_details", "");
			ad_details = ad.split("#");
			// getAd reassigns ad_details with a fresh pick from the database; if none is found it
			// calls finish, which only schedules the close, so the null check below still runs.
			getAd();
			if(ad_details!=null){
				// Joins all eight fields with '#', e.g. "5#p#FULL#2#...#a.png", and commits the
				// string synchronously before the counters are bumped.
				String adDetailss = ad_details[0] + "#" + ad_details[1]+ "#" + ad_details[2] + "#" + ad_details[3] + "#"+ ad_details[4] + "#" + ad_details[5]+ "#" + ad_details[6] + "#" + ad_details[7];
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("ad_details", adDetailss);
				editor.commit();
				// Increments this row's used count in the table and in its aldata.txt line, then
				// copies every count from that file back into the table.
				db.update_Ads_Used(ad_details[0]);
				db.update_Ads_Used_FromSDcard();
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full Exit Show", null).build());
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full Exit Request", null).build());
			}
			else{
				finish();
			}
		} else {
			InterORExit = "Inter";
			Log.v("House Ads", "House Ads : show Enter");
			getAd();
			if(ad_details!=null){
				String adDetails = ad_details[0] + "#" + ad_details[1]+ "#" + ad_details[2] + "#" + ad_details[3] + "#"+ ad_details[4] + "#" + ad_details[5]+ "#" + ad_details[6] + "#" + ad_details[7];
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("ad_details", adDetails);
				editor.commit();
				db.update_Ads_Used(ad_details[0]);
				db.update_Ads_Used_FromSDcard();
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full Inter Show", null).build());
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full Inter Request", null).build());
			}
		}
		
		ImageButton close = (ImageButton) findViewById(R.id.house_ads_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full " + InterORExit+ " close", null).build());
			}
		});
		ImageView ad = (ImageView) findViewById(R.id.house_ads);

		try {
			if (ad_details!=null && ad_details.length > 3) {
				// The image column holds a file name under ConstValues.path; an OutOfMemoryError
				// while decoding is swallowed and leaves the view without an image.
				Bitmap bm = BitmapFactory.decodeFile(ConstValues.path + "/"+ ad_details[7]);
				ad.setImageBitmap(bm);
			}
		} catch (OutOfMemoryError e) {
		}
		
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ad_details!=null) {
					try {

						// ad_details[1] is the package name, so the market URI opens its store
						// details page; if no app handles it, startActivity throws and the outer
						// catch just finishes.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ ad_details[1]));
						startActivity(intent);
						finish();
						easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full " + InterORExit+ " Clicked", null).build());
						try {
							
							// after 10 minutes, report whether the advertised app got installed
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// With isTrack true, a "Full Installed" event is sent only
									// when the package is now present; otherwise nothing is sent.
									isPackageInstalled(ad_details[1], true);
								}
							},600000);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						finish();
					}
				} else {
					finish();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes the activity through super and reports the same close event as the close
		// button.
		easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full " + InterORExit+ " close", null).build());
	}
	
	
	/**
	 * Get the least used full-screen ad from the database
	 * whose package is not installed on the user's device;
	 * closes the activity if there is none
	 */
	private void getAd() {
		
		db = new init_db(this);
		
		// FULL rows come ordered by used, so the first one whose package is missing from the
		// device is the least shown.
		ad_details = db.getAd_ByType("FULL");
		
		if (ad_details==null) {
			finish();
		}
	}
	
	/**
	 * Probes PackageManager for the package: a NameNotFoundException means not installed and
	 * returns false; on success it also reports an install event when isTrack is true.
	 */
	Boolean isPackageInstalled(String packageName,Boolean isTrack) {
		PackageManager packageManager = getPackageManager();
		Boolean b;
		try {
			packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
			
			if (isTrack) {
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),"House Ads", "Full Installed : "+ packageName, null).build());
			}
			b = true;
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}
		return b;
	}
}
