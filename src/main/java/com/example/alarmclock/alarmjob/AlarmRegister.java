/*
 * Schedules the single next alarm with the system AlarmManager. setAlarm asks
 * AlarmStorage.GetNextAlarm for the full alarm list and the index of the next alarm. If any alarm
 * is disabled it cancels the pending broadcast, then turns the chosen item's day offset and time
 * of day into a wall-clock instant. Every PendingIntent here targets AlarmReceiver with request
 * code 0, so a new set replaces the earlier one and at most one alarm from this class is pending.
 */
package com.example.alarmclock.alarmjob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.alarmclock.storage.AlarmItem;
import com.example.alarmclock.storage.AlarmStorage;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmRegister {
	private AlarmManager mAlarmManager;
	private Context mContext;
	private AlarmStorage mAlarmStorage;

	PendingIntent pendIntent = null;
	Intent intent = null;

	public AlarmRegister(Context Context, AlarmStorage AlarmStorage) {
		mContext = Context;
		mAlarmStorage = AlarmStorage;
		mAlarmManager = (AlarmManager)Context.getSystemService(Context.ALARM_SERVICE);
	}

	public void setAlarm()
	{
		System.out.println("Inside SetAlarm==>>>");
		ArrayList<AlarmItem> AlarmList = new ArrayList<AlarmItem>();
		// Fills AlarmList in time order and returns the index of the next alarm to fire, or -1
		// when none qualifies.
		int ItemIDX = mAlarmStorage.GetNextAlarm(AlarmList);
		
		// Cancel the pending alarm if any alarm is disabled
		for (int i = 0; i < AlarmList.size(); i++) {
			System.out.println("Alarm title==>>" + AlarmList.get(i).title + " Alarm Enabled====>>" + AlarmList.get(i).enable);
			if (!AlarmList.get(i).enable) {
				if (mAlarmManager != null) {
					intent = new Intent(mContext.getApplicationContext(), AlarmReceiver.class);
					// Uses the same intent and request code as the alarm set below, so this
					// cancels whatever alarm is currently pending.
					pendIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					mAlarmManager.cancel(pendIntent);
					System.out.println("********************Cancelled***************************");
				}
			}
		}
		
		Calendar c = Calendar.getInstance();
		if(ItemIDX != -1) {
			AlarmItem Item = AlarmList.get(ItemIDX);
			System.out.println("ID on Fire==>>"+Item.id+"Alarm Enable==>>"+Item.enable);
			// afterDays is 0 to 7 here, so 7 * 86400000 = 604800000 still fits in an int. Hour and
			// minute are overwritten next, so only the date of this offset counts.
			c.setTimeInMillis(System.currentTimeMillis() + (86400000 * Item.afterDays));
			// Example: afterDays 1 and an alarm at 07:00, run on Tuesday at 22:00, gives Wednesday
			// 07:00:00.000.
			c.set(Calendar.HOUR_OF_DAY, Item.time.getHours());
			c.set(Calendar.MINUTE, Item.time.getMinutes());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND,0);
			long AlarmTime = c.getTimeInMillis();
			intent = new Intent(mContext.getApplicationContext(), AlarmReceiver.class);
			pendIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP wakes the device at this wall-clock time.
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, AlarmTime, pendIntent);
		}
	}
}
