/*
 * Checks how AlarmStorage picks and schedules the single nearest alarm. Each add or update
 * reschedules, and scheduledAt asserts that exactly one alarm is pending before it reads its
 * trigger time. The cases cover one-time alarms, repeating alarms, today's weekday, and disabled
 * alarms, all against a clock fixed at 12:00.
 */
package com.example.alarmclock.storage;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.example.alarmclock.TestAlarms.at;
import static com.example.alarmclock.TestAlarms.item;
import static com.example.alarmclock.TestAlarms.time;
import static com.example.alarmclock.TestAlarms.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.alarmclock.TestAlarms;

/**
 * The rules by which AlarmStorage.GetNextAlarm picks the one alarm that AlarmRegister schedules.
 * It is 12:00 here.
 */
@RunWith(RobolectricTestRunner.class)
public class NextAlarmTest {
	private AlarmStorage mStorage;
	private ShadowAlarmManager mAlarmManager;

	@Before
	public void setUp() throws InterruptedException {
		TestAlarms.setHour(12);
		Context context = RuntimeEnvironment.getApplication();
		mStorage = new AlarmStorage(context);
		mAlarmManager = TestAlarms.alarmManager(context);
	}

	@After
	public void tearDown() {
		TestAlarms.restore();
	}

	private long scheduledAt() {
		assertEquals(1, mAlarmManager.getScheduledAlarms().size());
		return mAlarmManager.peekNextScheduledAlarm().getTriggerAtMs();
	}

	@Test
	public void oneTimeAlarmRingsTodayIfItsTimeIsToComeElseTomorrow() {
		mStorage.AddAlarmItem(item(11, "passed"));
		// 11:00 has already passed at 12:00, so the one-time alarm goes to tomorrow. Adding the
		// 13:00 alarm then moves the single pending alarm to today.
		assertEquals(at(1, 11), scheduledAt());

		mStorage.AddAlarmItem(item(13, "later"));
		assertEquals(at(0, 13), scheduledAt());
	}

	@Test
	public void repeatingAlarmRingsOnItsNearestChosenDay() {
		mStorage.AddAlarmItem(item(13, "weekly", weekday(4), weekday(2)));
		// The chosen days are two and four days ahead. The nearer one, two days ahead, wins even
		// though it is passed second.
		assertEquals(at(2, 13), scheduledAt());
	}

	@Test
	public void repeatingAlarmOnTodaysWeekdayRingsTodayOrInSevenDays() {
		mStorage.AddAlarmItem(item(11, "passed", weekday(0)));
		// Today is a chosen day but 11:00 has passed, so the next match is the same weekday a week
		// later.
		assertEquals(at(7, 11), scheduledAt());

		mStorage.AddAlarmItem(item(13, "later", weekday(0)));
		assertEquals(at(0, 13), scheduledAt());
	}

	@Test
	public void disabledAlarmIsSkippedAndItsPendingAlarmCancelled() {
		mStorage.AddAlarmItem(item(13, "only"));
		AlarmItem stored = new AlarmItem();
		assertTrue(mStorage.GetAlarmByTime(time(13).toString(), stored));

		mStorage.UpdateAlarmItem(stored.id, false);
		assertTrue(mAlarmManager.getScheduledAlarms().isEmpty());

		mStorage.AddAlarmItem(item(14, "next"));
		// 14:00 is scheduled because the disabled 13:00 alarm is skipped, even though it is
		// nearer.
		assertEquals(at(0, 14), scheduledAt());
	}
}
