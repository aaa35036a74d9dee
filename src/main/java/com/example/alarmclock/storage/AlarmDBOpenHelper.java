/*
 * Creates the SQLite table that holds one row per alarm. Its columns mirror AlarmItem except
 * afterDays: time holds text and the day and state flags are read back as integers. onUpgrade
 * leaves the table as it is.
 */
package com.example.alarmclock.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class AlarmDBOpenHelper extends SQLiteOpenHelper {
	private final File mDatabaseFile;

	private static final String ALARM_TABLE_NAME = "alarm";
	private static final String ALARM_TABLE_CREATE =
			"CREATE TABLE " + ALARM_TABLE_NAME + " (" +
					"id integer primary key, " +
					"title varchar, " +
					"time time, " +
					"caller varchar, " +
					"enable boolean, " +
					"repeat boolean, " +
					"sleepwell boolean, " +
					"monday boolean, " +
					"tuesday boolean, " +
					"wednesday boolean, " +
					"thursday boolean, " +
					"friday boolean, " +
					"saturday boolean, " +
					"sunday boolean);";
	
	public AlarmDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The file is resolved at construction so DeleteDBFile can remove it without opening the
		// database.
		mDatabaseFile = context.getDatabasePath(name);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ALARM_TABLE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Removes the database file at the context's database path for the name given to the
	 * constructor.
	 */
	public void DeleteDBFile() {
		mDatabaseFile.delete();
	}	
	

}
