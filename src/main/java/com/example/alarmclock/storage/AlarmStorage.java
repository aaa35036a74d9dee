/*
 * Stores alarms as rows of one SQLite table and turns them into the next system alarm. Each read
 * method queries every column and parses the stored "HH:mm:ss" text back into a java.sql.Time. It
 * maps each flag column to a boolean by testing whether it is above zero. Each successful add and
 * each update ends in AlarmRegister, which calls AlarmRegister.setAlarm, which calls GetNextAlarm
 * here, so every such write is followed by a full reload of the table. Each method opens and
 * closes its own database handle.
 */
package com.example.alarmclock.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.alarmclock.alarmjob.AlarmRegister;
import com.syvalio.talktoalarm.R;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AlarmStorage {
	private AlarmDBOpenHelper myHelper;
	private Context mContext;
	private AlarmRegister mAlarmReg;

	public AlarmStorage(Context context) {
		mContext = context;
		// The schema version is fixed at 1; AlarmDBOpenHelper creates the table on first open.
		myHelper = new AlarmDBOpenHelper(context, "alarm.db", null, 1);
		// Passing this lets AlarmRegister read the alarm list back through GetNextAlarm when it
		// reschedules.
		mAlarmReg = new AlarmRegister(context, this);
	}

	/**
	 * Recomputes the pending system alarm from the current table contents; the write methods here
	 * and the boot receiver call it.
	 */
	public void AlarmRegister() {
		mAlarmReg.setAlarm();
	}

	public boolean AddAlarmItem(AlarmItem alarmItem) {
		AlarmItem tmpAlarmItem = new AlarmItem();
		// Refuses a second alarm at the same time of day: with "07:30:00" already stored, adding
		// another 07:30 alarm inserts nothing and returns false. The lookup fills tmpAlarmItem,
		// which is then discarded.
		if (GetAlarmByTime(alarmItem.time.toString(), tmpAlarmItem)) {
			return false;
		}

		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", alarmItem.title);
		// Stored as Time.toString text such as "07:30:00"; the zero-padded form makes the queries'
		// ordering by time chronological and is the exact text GetAlarmByTime matches.
		values.put("time", alarmItem.time.toString());
		values.put("caller", alarmItem.caller);
		values.put("enable", alarmItem.enable);
		values.put("repeat", alarmItem.repeat);
		values.put("sleepwell", alarmItem.sleepwell);
		values.put("monday", alarmItem.monday);
		values.put("tuesday", alarmItem.tuesday);
		values.put("wednesday", alarmItem.wednesday);
		values.put("thursday", alarmItem.thursday);
		values.put("friday", alarmItem.friday);
		values.put("saturday", alarmItem.saturday);
		values.put("sunday", alarmItem.sunday);

		// id is not supplied, so SQLite assigns it as the integer primary key.
		mydb.insert("alarm", "id", values);
		mydb.close();

		// Rescheduling comes after the row is written and the handle closed, because setAlarm
		// re-reads the whole table.
		AlarmRegister();
		return true;
	}

	public boolean UpdateAlarmItem(final AlarmItem alarmItem) {
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", alarmItem.title);
		values.put("time", alarmItem.time.toString());
		values.put("caller", alarmItem.caller);
		values.put("enable", alarmItem.enable);
		values.put("repeat", alarmItem.repeat);
		values.put("sleepwell", alarmItem.sleepwell);
		values.put("monday", alarmItem.monday);
		values.put("tuesday", alarmItem.tuesday);
		values.put("wednesday", alarmItem.wednesday);
		values.put("thursday", alarmItem.thursday);
		values.put("friday", alarmItem.friday);
		values.put("saturday", alarmItem.saturday);
		values.put("sunday", alarmItem.sunday);
		
		// If no row has this id, nothing changes, but the method still reschedules and returns
		// true.
		String WhereCond = "id==?";
		String[] WhereArgs = new String[1];
		WhereArgs[0] = String.valueOf(alarmItem.id);
		mydb.update("alarm", values, WhereCond, WhereArgs);
		mydb.close();

		AlarmRegister();
		return true;
	}
	
	/**
	 * Changes only the enable column of one row, then reschedules so a disabled alarm stops being
	 * the next one and an enabled one can become it.
	 */
	public boolean UpdateAlarmItem(final int id, final boolean bEnable) {
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("enable", bEnable);
		mydb.update("alarm", values, "id==" + id, null);
		mydb.close();

		AlarmRegister();
		return true;
	}

	public boolean DeleteAlarmItem(int id) {
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		// Returns true whether or not a row had this id.
		mydb.delete("alarm", "id"+"="+id, null);
		mydb.close();
		return true;
	}

	public boolean GetAlarm(int AlarmItemID, AlarmItem Item) {
		// An id of -1 returns false without opening the database and leaves Item untouched.
		if(AlarmItemID != -1) {
			SQLiteDatabase mydb = myHelper.getReadableDatabase();
			String QueryCond = "id==" + AlarmItemID;
			// At most one row matches the primary key, but the loop still walks the cursor so that
			// a row which throws is skipped.
			Cursor cursor = mydb.query("alarm", null, QueryCond, null, null, null, "time");
			boolean bRet = false;

			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {				
				try {
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					String time = cursor.getString(cursor.getColumnIndex("time"));
					// SimpleDateFormat.parse stops after the pattern, so the stored "07:30:00"
					// yields 07:30 and the seconds are dropped.
					Date dt = format.parse(time);
					// Built from Time(0) with only hours and minutes set, so loaded times share a
					// base date with GetNextAlarm's NowTime and compareTo compares the time of day
					// alone.
					Item.time = new Time(0);
					Item.time.setHours(dt.getHours());
					Item.time.setMinutes(dt.getMinutes());

					Item.id = cursor.getInt(cursor.getColumnIndex("id"));
					Item.title = cursor.getString(cursor.getColumnIndex("title"));
					Item.caller = cursor.getString(cursor.getColumnIndex("caller"));
					// Any stored value above zero counts as true.
					Item.enable = 0 < cursor.getInt(cursor.getColumnIndex("enable"));

					Item.repeat = 0 < cursor.getInt(cursor.getColumnIndex("repeat"));
					Item.sleepwell = 0 < cursor.getInt(cursor.getColumnIndex("sleepwell"));

					Item.monday = 0 < cursor.getInt(cursor.getColumnIndex("monday"));
					Item.tuesday = 0 < cursor.getInt(cursor.getColumnIndex("tuesday"));
					Item.wednesday = 0 < cursor.getInt(cursor.getColumnIndex("wednesday"));
					Item.thursday = 0 < cursor.getInt(cursor.getColumnIndex("thursday"));
					Item.friday = 0 < cursor.getInt(cursor.getColumnIndex("friday"));
					Item.saturday = 0 < cursor.getInt(cursor.getColumnIndex("saturday"));
					Item.sunday = 0 < cursor.getInt(cursor.getColumnIndex("sunday"));
					bRet = true;
				}
				catch(Exception ex) {
					// A row that throws, for example on unparsable time text, is skipped and the
					// next one is tried.
					cursor.moveToNext();
					continue;
				}
				// Stops at the first row read without error; bRet then reports whether such a row
				// was found.
				break;
			}
			cursor.close();
			mydb.close();
			return bRet;
		}
		return false;
	}

	/**
	 * Matches the time column as exact text, so the caller must pass the same Time.toString form
	 * that AddAlarmItem stores: "7:30" would not match "07:30:00". Item receives the first
	 * readable match.
	 */
	public boolean GetAlarmByTime(final String Time, AlarmItem Item) {
		SQLiteDatabase mydb = myHelper.getReadableDatabase();
		String QueryCond = "time==?";
		String[] QueryArgs = new String[] { Time };
		Cursor cursor = mydb.query("alarm", null, QueryCond, QueryArgs, null, null, "time");
		boolean bRet = false;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String time = cursor.getString(cursor.getColumnIndex("time"));
				Date dt = format.parse(time);
				Item.time = new Time(0);
				Item.time.setHours(dt.getHours());
				Item.time.setMinutes(dt.getMinutes());

				Item.id = cursor.getInt(cursor.getColumnIndex("id"));
				Item.title = cursor.getString(cursor.getColumnIndex("title"));
				Item.caller = cursor.getString(cursor.getColumnIndex("caller"));
				Item.enable = 0 < cursor.getInt(cursor.getColumnIndex("enable"));

				Item.repeat = 0 < cursor.getInt(cursor.getColumnIndex("repeat"));
				Item.sleepwell = 0 < cursor.getInt(cursor.getColumnIndex("sleepwell"));

				Item.monday = 0 < cursor.getInt(cursor.getColumnIndex("monday"));
				Item.tuesday = 0 < cursor.getInt(cursor.getColumnIndex("tuesday"));
				Item.wednesday = 0 < cursor.getInt(cursor.getColumnIndex("wednesday"));
				Item.thursday = 0 < cursor.getInt(cursor.getColumnIndex("thursday"));
				Item.friday = 0 < cursor.getInt(cursor.getColumnIndex("friday"));
				Item.saturday = 0 < cursor.getInt(cursor.getColumnIndex("saturday"));
				Item.sunday = 0 < cursor.getInt(cursor.getColumnIndex("sunday"));
				bRet = true;
			} catch (Exception e) {
				cursor.moveToNext();
				continue;
			}
			break;
		}
		cursor.close();
		mydb.close();
		return bRet;
	}
	
	public boolean GetAlarms(ArrayList<AlarmItem> AlarmList) {
		// Empties the caller's list first, then appends one new AlarmItem per readable row in time
		// order. It always returns true, and GetNextAlarm tests that value.
		AlarmList.clear();
		SQLiteDatabase mydb = myHelper.getReadableDatabase();
		Cursor cursor = mydb.query("alarm", null, null, null, null, null, "time");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() ) {
			try {
				AlarmItem Item = new AlarmItem();
				
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String time = cursor.getString(cursor.getColumnIndex("time"));
				Date dt = format.parse(time);
				Item.time = new Time(0);
				Item.time.setHours(dt.getHours());
				Item.time.setMinutes(dt.getMinutes());
				
				Item.id = cursor.getInt(cursor.getColumnIndex("id"));
				Item.title = cursor.getString(cursor.getColumnIndex("title"));
				Item.caller = cursor.getString(cursor.getColumnIndex("caller"));
				Item.enable = 0 < cursor.getInt(cursor.getColumnIndex("enable"));

				Item.repeat = 0 < cursor.getInt(cursor.getColumnIndex("repeat"));
				Item.sleepwell = 0 < cursor.getInt(cursor.getColumnIndex("sleepwell"));

				Item.monday = 0 < cursor.getInt(cursor.getColumnIndex("monday"));
				Item.tuesday = 0 < cursor.getInt(cursor.getColumnIndex("tuesday"));
				Item.wednesday = 0 < cursor.getInt(cursor.getColumnIndex("wednesday"));
				Item.thursday = 0 < cursor.getInt(cursor.getColumnIndex("thursday"));
				Item.friday = 0 < cursor.getInt(cursor.getColumnIndex("friday"));
				Item.saturday = 0 < cursor.getInt(cursor.getColumnIndex("saturday"));
				Item.sunday = 0 < cursor.getInt(cursor.getColumnIndex("sunday"));
				
				AlarmList.add(Item);
			} catch (Exception e) {
				// Skip rows that cannot be read
			}

			// Advancing outside the try means a row that threw is passed over instead of being
			// read again without end.
			cursor.moveToNext();
		}


		cursor.close();
		mydb.close();
		return true;
	}

	/**
	 * Fills the caller's list with display strings for each row, in time order. A row that throws
	 * anywhere is dropped whole by the empty catch.
	 */
	public boolean GetAlarmStringArray(ArrayList<HashMap<String, String>> AlarmList) {
		AlarmList.clear();
		SQLiteDatabase mydb = myHelper.getReadableDatabase();
		Cursor cursor = mydb.query("alarm", null, null, null, null, null, "time");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() ) {
			try {
				HashMap<String, String> Item = new HashMap<String, String>();
				Item.put("id", Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
				// enable is kept as the decimal text of the stored integer rather than as "true"
				// or "false".
				Item.put("enable", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("enable"))).toString());
				Item.put("title", cursor.getString(cursor.getColumnIndex("title")));
				// Display time in the format "HH:MM" instead of "HH:MM:SS"
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String time = cursor.getString(cursor.getColumnIndex("time"));
				Date dt = format.parse(time);
				// For example, a stored "07:05:00" becomes "07:05", with the zero padding keeping
				// single-digit hours two wide.
				time = String.format("%02d:%02d", dt.getHours(), dt.getMinutes());
				Item.put("time", time);
				Item.put("caller", cursor.getString(cursor.getColumnIndex("caller")));
								
				// Insert all days on which this alarm will occur
				String days = new String();
				// A non-repeating alarm keeps an empty days string.
				if (0 < cursor.getInt(cursor.getColumnIndex("repeat")))
				{			
					boolean bFirstOccur = false;
					if (0 < cursor.getInt(cursor.getColumnIndex("monday")) && !bFirstOccur)
					{
						// The first flagged day, checked from Monday to Sunday, uses its full-name
						// resource. Each later one is appended as a space and its short name, so
						// Monday, Wednesday and Friday give monday, " " plus wednesday_short, then
						// " " plus friday_short.
						days += mContext.getResources().getString(R.string.monday);
						bFirstOccur = true;
					}
					if (0 < cursor.getInt(cursor.getColumnIndex("tuesday")))
					{
						if (!bFirstOccur)
						{
							days += mContext.getResources().getString(R.string.tuesday);
							bFirstOccur = true;
						}
						else
						{
							days += " ";
							days += mContext.getResources().getString(R.string.tuesday_short);	
						}					
					}
					if (0 < cursor.getInt(cursor.getColumnIndex("wednesday")))
					{
						if (!bFirstOccur)
						{
							days += mContext.getResources().getString(R.string.wednesday);
							bFirstOccur = true;
						}
						else
						{
							days += " ";
							days += mContext.getResources().getString(R.string.wednesday_short);	
						}			
					}
					if (0 < cursor.getInt(cursor.getColumnIndex("thursday")))
					{	
						if (!bFirstOccur)
						{
							days += mContext.getResources().getString(R.string.thursday);
							bFirstOccur = true;
						}
						else
						{
							days += " ";
							days += mContext.getResources().getString(R.string.thursday_short);	
						}							
					}
					if (0 < cursor.getInt(cursor.getColumnIndex("friday")))
					{	
						if (!bFirstOccur)
						{
							days += mContext.getResources().getString(R.string.friday);
							bFirstOccur = true;
						}
						else
						{
							days += " ";
							days += mContext.getResources().getString(R.string.friday_short);	
						}						
					}
					if (0 < cursor.getInt(cursor.getColumnIndex("saturday")))
					{	
						if (!bFirstOccur)
						{
							days += mContext.getResources().getString(R.string.saturday);
							bFirstOccur = true;
						}		
						else
						{
							days += " ";
							days += mContext.getResources().getString(R.string.saturday_short);	
						}					
					}
					if (0 < cursor.getInt(cursor.getColumnIndex("sunday")))
					{	
						if (!bFirstOccur)
						{
							days += mContext.getResources().getString(R.string.sunday);
						}								
						else
						{
							days += " ";
							days += mContext.getResources().getString(R.string.sunday_short);	
						}	
					}					
				}				
				Item.put("repeat", days);
				AlarmList.add(Item);
			} catch (Exception e) {}

			cursor.moveToNext();
		}


		cursor.close();
		mydb.close();
		return true;
	}

	/**
	 * Returns the list index of the next alarm to fire and writes that item's day offset into
	 * afterDays, or returns -1. The list is refilled by GetAlarms, so the index refers to that
	 * list only. Because the list is in time order, the first match in each pass is the earliest
	 * time on that day.
	 */
	public int GetNextAlarm( ArrayList<AlarmItem> AlarmList ) {
		boolean bRet = GetAlarms( AlarmList );
		if(bRet) {
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
			int day = c.get(Calendar.DAY_OF_WEEK);
			Time NowTime = new Time(0);
			NowTime.setHours(c.get(Calendar.HOUR_OF_DAY));
			NowTime.setMinutes(c.get(Calendar.MINUTE));
			// NowTime keeps seconds while alarm times have none, so at 07:30:15 an alarm set for
			// 07:30 counts as already passed today.
			NowTime.setSeconds(c.get(Calendar.SECOND));

			for (int i = 0; i < AlarmList.size(); i++) {
				AlarmItem Item = AlarmList.get(i);
				
				// Disabled alarms are skipped in both passes, so they can never become the next
				// alarm.
				if (!Item.enable)
					continue;
				
				// Judge if the alarm rules (time, date) are satisfied
				if (Item.time.compareTo(NowTime) > 0) {
					// First pass, today only: a one-time alarm still ahead fires today. A
					// repeating alarm still ahead fires today only if today's weekday flag is set;
					// otherwise the scan moves on to later times.
					if (!Item.repeat) {
						Item.afterDays = 0;
						return i;
					}

					// Get the nearest occurring date of this alarm
					if (Item.sunday && day == Calendar.SUNDAY) {
						Item.afterDays = 0;						
						return i;
					} else if (Item.monday && day == Calendar.MONDAY) {
						Item.afterDays = 0;						
						return i;
					} else if (Item.tuesday && day == Calendar.TUESDAY) {
						Item.afterDays = 0;						
						return i;
					} else if (Item.wednesday && day == Calendar.WEDNESDAY) {
						Item.afterDays = 0;						
						return i;
					} else if (Item.thursday && day == Calendar.THURSDAY) {
						Item.afterDays = 0;						
						return i;
					} else if (Item.friday && day == Calendar.FRIDAY) {
						Item.afterDays = 0;						
						return i;
					} else if (Item.saturday && day == Calendar.SATURDAY) {
						Item.afterDays = 0;						
						return i;
					}
				}
			}
			
			// Looks ahead one to seven days. Day wraps within Calendar.SUNDAY (1) to SATURDAY (7):
			// on Saturday (7) with j = 1, ((7 + 1 - 1) % 7) + 1 = 1, which is Sunday.
			for (int j = 1; j <= 7; j++) {
				int Day = ((day + j - 1) % 7) + 1;
				// With j = 7, Day equals today again, so a repeating alarm whose only flagged day
				// is today, with its time already passed, lands one week ahead.
				for (int i = 0; i < AlarmList.size(); i++) {
					AlarmItem Item = AlarmList.get(i);
					if (Item.enable) {
						if (!Item.repeat) {
							// One-time alarm whose time has already passed today
							if (Item.time.compareTo(NowTime) <= 0) {
								Item.afterDays = j;
								return i;
							}
						} else {

							// Get the nearest occurring date of this alarm
							if (Item.sunday && Day == Calendar.SUNDAY) {
								Item.afterDays = j;								
								return i;
							} else if (Item.monday && Day == Calendar.MONDAY) {
								Item.afterDays = j;								
								return i;
							} else if (Item.tuesday && Day == Calendar.TUESDAY) {
								Item.afterDays = j;								
								return i;
							} else if (Item.wednesday && Day == Calendar.WEDNESDAY) {
								Item.afterDays = j;								
								return i;
							} else if (Item.thursday && Day == Calendar.THURSDAY) {
								Item.afterDays = j;								
								return i;
							} else if (Item.friday && Day == Calendar.FRIDAY) {
								Item.afterDays = j;								
								return i;
							} else if (Item.saturday && Day == Calendar.SATURDAY) {
								Item.afterDays = j;								
								return i;
							}
						}
					}
				}
			}
		}
		// Returns -1 when no enabled alarm qualifies, for example when the table is empty, when
		// every alarm is disabled, or when repeating alarms have no weekday set; setAlarm then
		// schedules nothing.
		return -1;
	}
}
