/*
 * Decides, each time the broadcast arrives, whether to start two five-minute polling timers that
 * look up a stored "PUSH" or "MRKT" ad in init_db and act on it. Nothing runs unless the device's
 * ISO3 country code is in the database. The PUSH timer starts only when the elapsed-day check
 * passes, and the MRKT timer only when the elapsed-week check passes. A PUSH ad whose package
 * isn't installed is posted as a notification that opens its market page, either between 16:00 and
 * 20:59 or after enough offline ticks. An MRKT ad opens the market page directly. Each timer
 * keeps its own row and flag, and each cancels itself once it acts, after marking its ad used and
 * sending an analytics event.
 */
package com.taltarel.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.taltarel.ads.ConstValues;
import com.taltarel.ads.HelperTools;
import com.taltarel.ads.init_db;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchPromoReceiver extends BroadcastReceiver
{
	/**
	 * Rebuilt on every broadcast in onReceive, together with mContext and easyTracker; every other
	 * method assumes onReceive has set them first.
	 */
	init_db db;
	Context mContext;
	EasyTracker easyTracker ;
	Timer myTimer,myTimerM;
	/**
	 * Row from getAd_ByType: index 0 is the id passed to update_Ads_Used, index 1 the package name
	 * used for the install check and market link, and index 7 the image file name under
	 * ConstValues.path. getAd_PSH writes ad_details for MyTimerTask and notifiy, and getAd_MRKT
	 * writes ad_detailsM for MyTimerTaskM.
	 */
	String[] ad_details ,ad_detailsM;
	/**
	 * isThereAds is written by getAd_PSH and read by MyTimerTask, isThereAdsM by getAd_MRKT and
	 * MyTimerTaskM. A null lookup clears it, while an already installed package leaves its earlier
	 * value in place.
	 */
	Boolean isThereAds = false,isThereAdsM = false,isThereAdsOffline = false;
	/**
	 * Each counter goes up by one per tick made while offline and is compared against Day.
	 */
	int countHour = 0,countHourM=0;
	int Day = 12 * 24; // 5-minute ticks per hour * hours in day

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		mContext = context;
		db= new init_db(context);
		easyTracker = EasyTracker.getInstance(context);
		// getISO3Country gives a three-letter code, which must match the codes stored for
		// isCountryExist.
		String myLocale = context.getResources().getConfiguration().locale.getISO3Country();
		if (countryAllow(myLocale))
		{
			// When it returns true, isDayHasPassed also saves today as the new day, so a second
			// broadcast on the same day starts no further PUSH timer.
			if(isDayHasPassed())
			{
				// run every 5 min
				// looking for ad type PUSH
				myTimer = new Timer();
				MyTimerTask myTimerTask = new MyTimerTask();
				// A delay of 0 runs the first check at once, and the period is 300000 ms. The
				// Timer keeps its own thread until a task cancels it.
				myTimer.scheduleAtFixedRate(myTimerTask, 0, 5 * 60 * 1000);				
			}
			if (isWeekHasPassed())
			{
				// run every 5 min
				// looking for ad type MRKT
				myTimerM = new Timer();
				MyTimerTaskM myTimerTaskM = new MyTimerTaskM();
				myTimerM.scheduleAtFixedRate(myTimerTaskM, 0, 5 * 60 * 1000);
			}
		}
		
	}
	private void getAd_PSH()
	{
		if (HelperTools.isNetworkConnected(mContext))
		{
			ad_details = db.getAd_ByType("PUSH");
			// If the ad's package is already installed, isThereAds keeps whatever value it had
			// before.
			if (ad_details==null)isThereAds=false;
			else
				if (!isPackageInstalled(ad_details[1]))
					isThereAds=true;
		}
		else // if there is ad but offline mode
		{
			// The offline branch does the same lookup but sets only isThereAdsOffline, and it
			// counts the tick.
			ad_details = db.getAd_ByType("PUSH");
			if (ad_details==null)isThereAdsOffline=false;
			else
				if (!isPackageInstalled(ad_details[1]))
					isThereAdsOffline=true;
			countHour++;
		}
	}
	private void getAd_MRKT()
	{
		if (HelperTools.isNetworkConnected(mContext))
		{
			ad_detailsM = db.getAd_ByType("MRKT");
			if (ad_detailsM==null)isThereAdsM=false;
			else
				if (!isPackageInstalled(ad_detailsM[1]))
					isThereAdsM=true;
		}
		else // offline mode
		{
			// Offline MRKT ticks count, and the row is looked up as on the PUSH side, so the task has
			// this timer's own ad once countHourM reaches Day.
			ad_detailsM = db.getAd_ByType("MRKT");
			countHourM++;
		}
	}
	public void notifiy(Context c)
	{
		NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Open the ad's market page on Notification Click
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://details?id="+ad_details[1]));

		PendingIntent pIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
		CharSequence contentTitle = choichTitle(c);
		CharSequence contentText = c.getResources().getString(R.string.notification_text);
		Notification notification;
		RemoteViews expandedView = null;
		// Notification.Builder.build() needs API 16, so older devices fall back to the deprecated
		// constructor and setLatestEventInfo.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			notification = new Notification.Builder(c)
			.setContentTitle(contentTitle).setContentText(contentText)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(pIntent).setAutoCancel(true)
			.build();
		}
		else
		{
			notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
			notification.setLatestEventInfo(c, contentTitle, contentText, pIntent);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;			

		Bitmap bm;
		// Any exception here is printed and the notification is still posted; contentView is
		// replaced only if every step succeeds.
		try{
			bm = BitmapFactory.decodeFile(ConstValues.path+"/"+ad_details[7]);
			expandedView = new RemoteViews(mContext.getPackageName(), R.layout.notification_custom_remote);
			expandedView.setImageViewBitmap(R.id.img_notifi, bm);
			notification.contentView=expandedView;
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Id 0 is also used by LaunchReminderReceiver, so a new notification from either one
		// replaces the one already shown.
		nm.notify(0, notification);	
		storeNotificationDate();
	}
	private void storeNotificationDate()
	{
		try{
			// Only the day of year (1 to 366) is written, without the year, and each call
			// overwrites n.txt.
			int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

			File file = new File(ConstValues.path+"/n.txt");
			FileWriter out = new FileWriter(file);
			out.write(String.valueOf(currentDay));
			out.flush();
			out.close();			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true and saves today when more than one day separates today from the saved day. With
	 * 100 saved, day 101 gives 1 and false, while day 102 gives 2, true, and stores 102. Across a
	 * new year, 364 saved and day 2 give (365-364)+2 = 3 and true. On the first call nothing is
	 * saved yet, so today is stored and false is returned.
	 */
	private Boolean isDayHasPassed()
	{
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		//call preferces
		SharedPreferences settings = mContext.getSharedPreferences("Ads_Services", Context.MODE_PRIVATE);
		// The day is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException.
		int SavedDay = Integer.parseInt(settings.getString("day_passed", "0")); 
		if (SavedDay!=0) // 0 means no day has been stored yet
		{
			Log.i("PhotoEffects", "saved day is not 0");
			if (currentDay >= SavedDay)
			{
				Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is BIGGER than SavedDay("+SavedDay+")");
				if (currentDay-SavedDay > 1)
				{
					SharedPreferences.Editor editor = settings.edit().putString("day_passed", ""+currentDay);
					editor.commit();
					return true;
				}
			}
			else
			{
				Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is SMALLER than SavedDay("+SavedDay+")");
				if ((365-SavedDay)+currentDay > 1)
				{
					SharedPreferences.Editor editor = settings.edit().putString("day_passed", ""+currentDay);
					editor.commit();
					return true;
				}
			}
		}
		else
		{
			SharedPreferences.Editor editor = settings.edit().putString("day_passed", ""+currentDay);
			editor.commit();
		}
		return false;
	}
	/**
	 * Same arithmetic as isDayHasPassed with a threshold of 7: 100 saved and day 108 give 8, true,
	 * and store 108. Like isDayHasPassed, the first call stores today and returns false.
	 */
	private Boolean isWeekHasPassed()
	{
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		//call preferces
		SharedPreferences settings = mContext.getSharedPreferences("Ads_Services", Context.MODE_PRIVATE);
		int SavedDay = Integer.parseInt(settings.getString("week_passed", "0")); 
		if (SavedDay!=0) // 0 means no day has been stored yet
		{
			Log.i("PhotoEffects", "saved day is not 0");		
			if (currentDay >= SavedDay)
			{
				Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is BIGGER than SavedDay("+SavedDay+")");
				if (currentDay-SavedDay > 7)
				{
					SharedPreferences.Editor editor = settings.edit().putString("week_passed", ""+currentDay);
					editor.commit();
					return true;
				}
			}
			else
			{
				Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is SMALLER than SavedDay("+SavedDay+")");
				if ((365-SavedDay)+currentDay > 7)
				{
					SharedPreferences.Editor editor = settings.edit().putString("week_passed", ""+currentDay);
					editor.commit();
					return true;
				}
			}	
		}
		else
		{
			SharedPreferences.Editor editor = settings.edit().putString("week_passed", ""+currentDay);
			editor.commit();
		}

		return false;
	}
	private String choichTitle(Context c)
	{
		String title="";
		// The logged value comes from a separate draw, not the one the switch uses.
		Log.v("","generateRandomBetween(1, 5) : "+generateRandomBetween(1, 5));
		switch (generateRandomBetween(1, 5)) {
		case 1:title = c.getResources().getString(R.string.notification_title1);
		break;
		case 2:title = c.getResources().getString(R.string.notification_title2);
		break;
		case 3:title = c.getResources().getString(R.string.notification_title3);
		break;
		case 4:title = c.getResources().getString(R.string.notification_title4);
		break;
		case 5:title = c.getResources().getString(R.string.notification_title5);
		break;
		default:
			c.getResources().getString(R.string.notification_title1);
			break;
		}

		return title;
	}
	private int generateRandomBetween(int x,int y)
	{
		// Math.random() is in [0,1). With x=1 and y=5 it is scaled to [0,5), truncated to 0..4,
		// then shifted to 1..5.
		return  (int) (Math.random() * (y-x+1))+x;
	}
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, and that is mapped
	 * to false.
	 */
	Boolean isPackageInstalled(String packagename) 
	{
		Boolean isFound ;
		PackageManager  pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			isFound = true;
		} catch (PackageManager.NameNotFoundException e) {
			isFound = false;
		}
		return isFound;
	}
	private Boolean countryAllow(String iso)
	{
		return db.isCountryExist(iso);
	}


	/**
	 * Runs on the Timer's background thread every five minutes until myTimer is cancelled.
	 */
	private class MyTimerTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			getAd_PSH();
			if (isThereAds)
			{		
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Hours 16 through 20 inclusive cover 16:00 to 20:59 local time; outside this
				// window the task simply checks again on the next tick.
				if (hour >= 16 && hour<=20)
				{
					notifiy(mContext);					
					db.update_Ads_Used(ad_details[0]);
					db.update_Ads_Used_FromSDcard();
					// Cancelling stops future ticks, but the current run goes on to send the
					// event.
					myTimer.cancel();
					easyTracker.send(MapBuilder
							.createEvent(mContext.getResources().getString(R.string.package_name),
									"Push",
									"Notified", null)	.build());
				}
			}
			// The offline path ignores the hour window and fires once countHour reaches Day, which
			// is 288 offline ticks.
			if (isThereAdsOffline && countHour>=Day)
			{	
				notifiy(mContext);
				db.update_Ads_Used(ad_details[0]);
				db.update_Ads_Used_FromSDcard();
				myTimer.cancel();
				easyTracker.send(MapBuilder
						.createEvent(mContext.getResources().getString(R.string.package_name),
								"Push Offline",
								"Notified", null)	.build());
			}
		}
	}
	private class MyTimerTaskM extends TimerTask 
	{
		@Override
		public void run() 
		{
			getAd_MRKT();
			// Here countHourM reaching Day also enters the block when there is an MRKT row, and
			// both ways in still wait for the 16 to 20 hour window.
			if (ad_detailsM != null && (isThereAdsM || countHourM >= Day))
			{	
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				if (hour >= 16 && hour <=20)
				{
					db.update_Ads_Used(ad_detailsM[0]);
					db.update_Ads_Used_FromSDcard();
					myTimerM.cancel();
					Intent notificationIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id="+ad_detailsM[1]));
					// Opens the market page at once instead of posting a notification; a receiver's
					// context starts an activity only in a new task.
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(notificationIntent);
					easyTracker.send(MapBuilder.createEvent(mContext.getResources().getString(R.string.package_name),
									"Market",
									"Notified", null)
									.build());
				}
			}
		}	
	}	
}
