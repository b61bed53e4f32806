/*
 * Posts a reminder notification that opens an activity named in resources when the broadcast
 * arrives and more than seven days have passed since the saved launch day. LaunchReminder
 * schedules the broadcast daily. Because launch_day is only read here, every daily broadcast after
 * the week mark posts the notification again and sends a "Weekly Notifications" analytics event.
 */
package com.taltarel.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;

public class LaunchReminderReceiver extends BroadcastReceiver 
{
	Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Must be set before isWeekHasPassed, which reads preferences through it.
		mContext = context;
		if(isWeekHasPassed())
		{
			notifiy(mContext);
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker.send(MapBuilder
					.createEvent("Weekly Notifications",
							"week has passed",
							"Notified", null)	
							.build());	
		}
	}
	public void notifiy(Context c)
	{
		NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Open the activity named by R.string.notifi_class on Notification Click
		Intent notificationIntent = null;
		try {
			// The target activity is resolved by the class name in R.string.notifi_class; if
			// either exception is thrown, the app's launch activity is opened instead.
			notificationIntent = new Intent(c, Class.forName(c.getResources().getString(R.string.notifi_class)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		if (notificationIntent == null) {
			notificationIntent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		}
		notificationIntent.putExtra("weekly", true);

		PendingIntent pIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
		CharSequence contentTitle = choichTitle(c);
		CharSequence contentText = c.getResources().getString(R.string.notification_text);
		Notification notification;
		// Notification.Builder.build() needs API 16, so older devices use the deprecated
		// constructor and setLatestEventInfo.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			notification = new Notification.Builder(c)
			.setContentTitle(contentTitle).setContentText(contentText)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(pIntent).setAutoCancel(true).build();
		}
		else
		{
			notification = new Notification(R.drawable.ic_launcher, contentTitle, System.currentTimeMillis());
			notification.setLatestEventInfo(c, contentTitle,contentText, pIntent);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;			

		// Id 0 is also used by LaunchPromoReceiver, so each new notification replaces the other's.
		nm.notify(0, notification);		
	}

	/**
	 * Uses the same day-of-year arithmetic as LaunchPromoReceiver's weekly check, against
	 * launch_day in PHOTO_PREFS, but never writes it. With 10 saved, day 18 gives 8 and true, and
	 * it stays true on later days for as long as launch_day is unchanged. Across a new year, 360
	 * saved and day 3 give (365-360)+3 = 8 and true. An absent key reads as 0 and returns false.
	 */
	private Boolean isWeekHasPassed()
	{
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		//call preferces
		SharedPreferences settings = mContext.getSharedPreferences("PHOTO_PREFS", Context.MODE_PRIVATE);
		int SavedDay = Integer.parseInt(settings.getString("launch_day", "0")); 
		if (SavedDay!=0) // 0 means no launch day has been stored yet
		{
			Log.i("PhotoEffects", "saved day is not 0");
			if (currentDay >= SavedDay)
			{
				Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is BIGGER than SavedDay("+SavedDay+")");
				if (currentDay-SavedDay > 7)
				{
					return true;
				}
			}
			else
			{
				Log.i("WhatsAppImoticons", "currentDay("+currentDay+") is SMALLER than SavedDay("+SavedDay+")");
				if ((365-SavedDay)+currentDay > 7)
				{
					return true;
				}
			}
		}
		return false;
	}
	private String choichTitle(Context c)
	{
		String title="";
		// The logged value is a separate draw from the one the switch uses.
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
		// Math.random() in [0,1) scaled by y-x+1, truncated, then shifted by x: for (1, 5) the
		// result is 1 to 5.
		return  (int) (Math.random() * (y-x+1))+x;
	}
}
