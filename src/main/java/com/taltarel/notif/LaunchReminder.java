/*
 * Schedules the repeating alarms that drive both receivers: LaunchReminderReceiver daily and
 * LaunchPromoReceiver every two hours, both starting at once when the constructor runs.
 */
package com.taltarel.notif;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class LaunchReminder 
{
	/**
	 * Each field is obtained from its own ALARM_SERVICE lookup.
	 */
	AlarmManager am_Reminder,am_Promo,am_WriteData;
	Context mContext;
	public LaunchReminder(Context context)
	{
		this.mContext= context;
		am_Reminder = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am_Promo = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am_WriteData = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		setRepeatingAlarm_Reminder();
		setRepeatingAlarm_Promo();
	}
	public void setRepeatingAlarm_Reminder() 
	{
		Calendar calendar = Calendar.getInstance();
		
		Intent intent = new Intent(mContext, LaunchReminderReceiver.class);
		
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent, and setRepeating
		// replaces an alarm already set with an equal PendingIntent. Building LaunchReminder again
		// therefore reschedules the alarm rather than adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The start time is now, so the first broadcast goes out right away, then every 86400000
		// ms, which is 24 hours.
		am_Reminder.setRepeating(	AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
	}
	public void setRepeatingAlarm_Promo() 
	{
		Calendar calendar = Calendar.getInstance();        
        Intent intent = new Intent(mContext, LaunchPromoReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 1000*60*60*2 = 7200000 ms.
        am_Promo.setRepeating(	AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), 1000 * 60 * 60 * 2, pendingIntent);
        // every 2 hours
	}
	/**
	 * The constructor doesn't call this. It builds the same intent and request code as
	 * setRepeatingAlarm_Promo, so calling it replaces the two-hour promo alarm with a daily one.
	 */
	public void setRepeatingAlarm_WriteData() 
	{
		Calendar calendar = Calendar.getInstance();        
		// Midnight of the current day has normally passed already, and AlarmManager delivers an
		// alarm with a past start time right away, then every 24 hours.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
      	Intent intent = new Intent(mContext, LaunchPromoReceiver.class);
      	PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      	am_WriteData.setRepeating(	AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
	}
}
