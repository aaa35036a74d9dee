package com.example.alarmclock.storage;

import java.sql.Time;

public class AlarmItem {
	public int id;
	public String title;
	public Time time;
	public String caller;
	public boolean enable;
	public boolean repeat;
	public boolean sleepwell;
	public boolean monday;
	public boolean tuesday;
	public boolean wednesday;
	public boolean thursday;
	public boolean friday;
	public boolean saturday;
	public boolean sunday;
	/**
	 * Not stored in the database; only GetNextAlarm sets it, from 0 to 7.
	 */
	public int       afterDays; // After 'afterDays' days this Alarm takes place
}
