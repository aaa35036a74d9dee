/*
 * Test helpers that pin the local hour of the day by shifting the default time zone, so every time
 * the app computes through Calendar and Time lands on known values. setHour must run before the
 * app is touched, and restore afterwards, because the zone is JVM-wide state. The other helpers
 * compute expected trigger times and weekdays in that shifted zone, and build alarms the way the
 * form does.
 */
package com.example.alarmclock;

import android.app.AlarmManager;
import android.content.Context;

import com.example.alarmclock.storage.AlarmItem;

import org.robolectric.shadows.ShadowAlarmManager;

import java.sql.Time;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a known hour of the day, by moving the default time zone that the app reads through
 * Calendar and Time, and alarms as the form builds them.
 */
public final class TestAlarms {
	/**
	 * This is captured when the class loads, before any setHour call, so restore brings back the
	 * real zone.
	 */
	private static final TimeZone sDefault = TimeZone.getDefault();

	/** After this it is hour:00 here, with at least ten seconds before the minute turns. */
	public static void setHour(int hour) throws InterruptedException {
		long now = System.currentTimeMillis();
		// Waiting out the last ten seconds of a minute keeps a test from crossing into the next
		// minute between setHour and its assertions.
		if (now % 60000 > 50000) {
			Thread.sleep(60000 - now % 60000);
			now = System.currentTimeMillis();
		}
		// minuteOfDay is the UTC time of day, cut down to the whole minute. For example, at
		// 09:30:20 UTC it is 34200000, so for hour 12 the offset is 43200000 − 34200000 = 9000000
		// ms (+2:30), and local time reads 12:00:20.
		long minuteOfDay = now % 86400000L / 60000 * 60000;
		TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L - minuteOfDay), "Test"));
	}

	public static void restore() {
		TimeZone.setDefault(sDefault);
	}

	/** The time in milliseconds of hour:00 on the day afterDays from today. */
	public static long at(int afterDays, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, afterDays);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The Calendar day of the week afterDays from today. */
	public static int weekday(int afterDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, afterDays);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** hour:00 as the app stores it. */
	public static Time time(int hour) {
		Time time = new Time(0);
		time.setHours(hour);
		time.setMinutes(0);
		return time;
	}

	/** An enabled alarm at hour:00, repeating on the given Calendar weekdays, if any. */
	public static AlarmItem item(int hour, String title, int... weekdays) {
		AlarmItem item = new AlarmItem();
		item.enable = true;
		item.title = title;
		item.time = time(hour);
		// With no weekdays the alarm is one-time. Passing the same day twice only sets its flag
		// again.
		item.repeat = weekdays.length > 0;
		for (int day : weekdays) {
			item.sunday |= day == Calendar.SUNDAY;
			item.monday |= day == Calendar.MONDAY;
			item.tuesday |= day == Calendar.TUESDAY;
			item.wednesday |= day == Calendar.WEDNESDAY;
			item.thursday |= day == Calendar.THURSDAY;
			item.friday |= day == Calendar.FRIDAY;
			item.saturday |= day == Calendar.SATURDAY;
		}
		return item;
	}

	public static ShadowAlarmManager alarmManager(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}
}
