/*
 * Drives the alarm receivers through real broadcasts under a clock fixed at 12:00. The first test
 * fires the pending daily alarm and checks two things: the ringing notification, and that exactly
 * one next alarm is registered for tomorrow. The second test empties AlarmManager as a reboot
 * would, then sends BOOT_COMPLETED and expects the same alarm to be scheduled again.
 */
package com.example.alarmclock.alarmjob;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import com.example.alarmclock.TestAlarms;
import com.example.alarmclock.storage.AlarmStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static com.example.alarmclock.TestAlarms.at;
import static com.example.alarmclock.TestAlarms.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm that AlarmManager fires, and the one scheduled again after a reboot, through the
 * receivers that the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private Context mContext;
	private ShadowAlarmManager mAlarmManager;

	@Before
	public void setUp() throws InterruptedException {
		// At 12:00, 13:00 today is the nearest occurrence of the alarm added below.
		TestAlarms.setHour(12);
		mContext = RuntimeEnvironment.getApplication();
		mAlarmManager = TestAlarms.alarmManager(mContext);
	}

	@After
	public void tearDown() {
		TestAlarms.restore();
	}

	@Test
	public void alarmSoundsAndSchedulesTheNextOccurrence() throws InterruptedException {
		new AlarmStorage(mContext).AddAlarmItem(item(13, "daily", Calendar.SUNDAY, Calendar.MONDAY,
				Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY));
		ShadowAlarmManager.ScheduledAlarm alarm = mAlarmManager.peekNextScheduledAlarm();
		assertEquals(at(0, 13), alarm.getTriggerAtMs());

		// The clock moves to 13:00 before firing, so the receiver sees today's 13:00 as passed and
		// registers tomorrow's.
		TestAlarms.setHour(13);
		mAlarmManager.fireAlarm(alarm);
		// Broadcasts are delivered on the main looper, so it must be idled before the receiver has
		// run.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), notifications.get(0).sound);
		// Exactly one alarm is pending, so the registration took the fired alarm's place rather
		// than adding another.
		assertEquals(1, mAlarmManager.getScheduledAlarms().size());
		assertEquals(at(1, 13), mAlarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void bootCompletedSchedulesTheNextAlarmAgain() {
		new AlarmStorage(mContext).AddAlarmItem(item(13, "once"));
		// A reboot clears every alarm that AlarmManager held.
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Cancelling with the pending alarm's own PendingIntent empties the shadow's list, as a
		// reboot would.
		alarmManager.cancel(mAlarmManager.peekNextScheduledAlarm().operation);
		assertTrue(mAlarmManager.getScheduledAlarms().isEmpty());

		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(at(0, 13), mAlarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}
}
