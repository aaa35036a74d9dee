/*
 * Runs the alarm list and the add/edit form together on a clock fixed at 12:00, checking what is
 * stored and scheduled at each step. The list opens through openList, and comeBack replays the
 * resume that reloads it. Forms are built from the exact intent the list started, so extras pass
 * as they would in the app. Storage and the shadow AlarmManager are read directly to confirm each
 * screen's effect.
 */
package com.syvalio.talktoalarm;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.example.alarmclock.TestAlarms;
import com.example.alarmclock.storage.AlarmItem;
import com.example.alarmclock.storage.AlarmStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static com.example.alarmclock.TestAlarms.at;
import static com.example.alarmclock.TestAlarms.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm list and the form it opens, joined as the app joins them. It is 12:00 here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context mContext;
	private AlarmStorage mStorage;
	private ShadowAlarmManager mAlarmManager;
	private ActivityController<MainActivity> mMain;

	@Before
	public void setUp() throws InterruptedException {
		TestAlarms.setHour(12);
		mContext = RuntimeEnvironment.getApplication();
		mStorage = new AlarmStorage(mContext);
		mAlarmManager = TestAlarms.alarmManager(mContext);
	}

	@After
	public void tearDown() {
		TestAlarms.restore();
	}

	/**
	 * setup runs create, start and resume, so the list is already loaded from storage when this
	 * returns.
	 */
	private MainActivity openList() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		return mMain.get();
	}

	/** The user comes back to the list. */
	private void comeBack() {
		// Pausing and resuming runs onResume, which reloads the list just as returning from the
		// form does.
		mMain.pause().resume();
	}

	private ListView list() {
		return (ListView) mMain.get().findViewById(R.id.listViewAlarms);
	}

	/** time, title and repeat of a row, and "on" or "off" for its box. */
	private String row(int position) {
		// A fresh row is bound each time with no view to recycle, so it shows the adapter's
		// current data for that position.
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) row.findViewById(R.id.textViewTime)).getText() + " "
				+ ((TextView) row.findViewById(R.id.textViewTitle)).getText() + " "
				+ ((TextView) row.findViewById(R.id.textViewRepeat)).getText() + " "
				+ (((CheckBox) row.findViewById(R.id.checkBoxEnable)).isChecked() ? "on" : "off");
	}

	private AddAlarmActivity openForm(Intent intent) {
		assertEquals(AddAlarmActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
	}

	private AddAlarmActivity openNewForm() {
		shadowOf(mMain.get()).clickMenuItem(R.id.action_add_alarm);
		Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
		// Null extras show that adding, unlike tapping a row, sends no itemId.
		assertNull(intent.getExtras());
		return openForm(intent);
	}

	private void fill(AddAlarmActivity form, int hour, String title) {
		TimePicker timePicker = (TimePicker) form.findViewById(R.id.timePickerTime);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(0);
		((EditText) form.findViewById(R.id.editTextTitle)).setText(title);
	}

	private void save(AddAlarmActivity form) {
		shadowOf(form).clickMenuItem(R.id.action_add);
		// Every save checked here ends with the form finishing, including the refused duplicate.
		assertTrue(form.isFinishing());
	}

	private ArrayList<AlarmItem> storedAlarms() {
		ArrayList<AlarmItem> alarms = new ArrayList<AlarmItem>();
		mStorage.GetAlarms(alarms);
		return alarms;
	}

	@Test
	public void listShowsEveryAlarmInTimeOrderAndRefreshesOnReturn() {
		mStorage.AddAlarmItem(item(13, "Work", Calendar.MONDAY, Calendar.WEDNESDAY));
		mStorage.AddAlarmItem(item(7, "Gym"));
		// Id 2 is the second alarm added, the 7:00 Gym, which row 0 below shows as off.
		mStorage.UpdateAlarmItem(2, false);
		openList();
		assertEquals(2, list().getCount());
		// Rows are sorted by time, not by insertion order. A one-time alarm has empty repeat text,
		// which gives the double space.
		assertEquals("07:00 Gym  off", row(0));
		// The repeat text gives the first chosen day in full and the later ones as three letters.
		assertEquals("13:00 Work Monday Wed on", row(1));

		mStorage.AddAlarmItem(item(9, "Tea", Calendar.TUESDAY, Calendar.SUNDAY));
		comeBack();
		assertEquals(3, list().getCount());
		// Tea at 09:00 sorts between Gym and Work. Its days print Tuesday before Sunday, so the
		// week runs from Monday.
		assertEquals("09:00 Tea Tuesday Sun on", row(1));
	}

	@Test
	public void addedAlarmsAreSavedScheduledAndListed() {
		openList();
		AddAlarmActivity form = openNewForm();
		fill(form, 13, "Work");
		save(form);
		// At 12:00, a 13:00 alarm is 1 hour and 0 minutes away.
		assertEquals("Alarm set for 1 hours and 0 minutes from now", ShadowToast.getTextOfLatestToast());
		assertEquals(at(0, 13), mAlarmManager.peekNextScheduledAlarm().getTriggerAtMs());

		form = openNewForm();
		fill(form, 11, "Gym");
		save(form);
		// 11:00 has passed today, so the alarm is tomorrow's, 23 hours away.
		assertEquals("Alarm set for 23 hours and 0 minutes from now", ShadowToast.getTextOfLatestToast());

		comeBack();
		assertEquals(2, list().getCount());
		assertEquals("11:00 Gym  on", row(0));
		assertEquals("13:00 Work  on", row(1));
	}

	@Test
	public void addWorksAfterTheFormIsRotated() {
		openList();
		shadowOf(mMain.get()).clickMenuItem(R.id.action_add_alarm);
		ActivityController<AddAlarmActivity> form = Robolectric.buildActivity(AddAlarmActivity.class,
				shadowOf(mMain.get()).getNextStartedActivity()).setup();
		// recreate destroys and rebuilds the form as a rotation does, so saving must still work
		// from the rebuilt instance.
		form.recreate();
		fill(form.get(), 13, "Work");
		save(form.get());
		assertEquals("Work", storedAlarms().get(0).title);
		assertEquals(at(0, 13), mAlarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void secondAlarmAtTheSameTimeIsRefused() {
		mStorage.AddAlarmItem(item(13, "Work"));
		openList();
		AddAlarmActivity form = openNewForm();
		fill(form, 13, "Again");
		save(form);

		// A second alarm at the same time is refused with a toast, nothing new is stored, and the
		// original title survives.
		assertEquals(mContext.getString(R.string.alarm_already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedAlarms().size());
		assertEquals("Work", storedAlarms().get(0).title);
	}

	@Test
	public void tappingARowEditsThatAlarm() {
		mStorage.AddAlarmItem(item(7, "Gym"));
		mStorage.AddAlarmItem(item(13, "Work", Calendar.MONDAY));
		openList();
		// Position 1 is Work at 13:00, which has id 2 because it was added second.
		list().performItemClick(null, 1, 0);
		Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("itemId", -1));

		AddAlarmActivity form = openForm(intent);
		assertEquals("Work", ((EditText) form.findViewById(R.id.editTextTitle)).getText().toString());
		assertEquals(13, (int) ((TimePicker) form.findViewById(R.id.timePickerTime)).getCurrentHour());
		assertTrue(((CheckBox) form.findViewById(R.id.checkBoxRepeat)).isChecked());
		// A repeating alarm opens with its day list visible and only its own days switched on.
		assertEquals(View.VISIBLE, form.findViewById(R.id.scrollViewRepeat).getVisibility());
		assertTrue(((ToggleButton) form.findViewById(R.id.toggleButtonMonday)).isChecked());
		assertFalse(((ToggleButton) form.findViewById(R.id.toggleButtonTuesday)).isChecked());

		fill(form, 14, "Office");
		save(form);
		comeBack();
		assertEquals(2, list().getCount());
		// Editing keeps the alarm's id and its Monday repeat, so the count stays at 2 and the row
		// shows the new time and title.
		assertEquals("14:00 Office Monday on", row(1));
	}

	@Test
	public void repeatShowsAllDaysAndTheLastDayOffClearsIt() {
		openList();
		AddAlarmActivity form = openNewForm();
		CheckBox repeat = (CheckBox) form.findViewById(R.id.checkBoxRepeat);
		View days = form.findViewById(R.id.scrollViewRepeat);
		// A new form hides the day list until repeat is checked.
		assertEquals(View.GONE, days.getVisibility());

		repeat.setChecked(true);
		assertEquals(View.VISIBLE, days.getVisibility());
		int[] toggles = { R.id.toggleButtonMonday, R.id.toggleButtonTuesday, R.id.toggleButtonWednesday,
				R.id.toggleButtonThursday, R.id.toggleButtonFriday, R.id.toggleButtonSaturday, R.id.toggleButtonSunday };
		for (int toggle : toggles) {
			// Checking repeat switches every day on.
			assertTrue(((ToggleButton) form.findViewById(toggle)).isChecked());
		}
		for (int toggle : toggles) {
			// Repeat stays checked while any day is still on. Turning off the last one unchecks it
			// and hides the list.
			assertTrue(repeat.isChecked());
			((ToggleButton) form.findViewById(toggle)).setChecked(false);
		}
		assertFalse(repeat.isChecked());
		assertEquals(View.GONE, days.getVisibility());
	}

	@Test
	public void cancelAndUpLeaveWithoutSaving() {
		openList();
		AddAlarmActivity form = openNewForm();
		fill(form, 13, "Work");
		shadowOf(form).clickMenuItem(R.id.action_cancel);
		assertTrue(form.isFinishing());

		form = openNewForm();
		fill(form, 13, "Work");
		shadowOf(form).clickMenuItem(android.R.id.home);
		// Both Cancel and Up finish the form without storing the filled-in alarm.
		assertTrue(form.isFinishing());

		assertTrue(storedAlarms().isEmpty());
	}

	@Test
	public void uncheckingARowDisablesItAndCancelsItsAlarm() {
		mStorage.AddAlarmItem(item(13, "Work"));
		openList();
		// The row is bound once and its box toggled directly, so the listener set by the adapter
		// is the one that runs.
		View row = list().getAdapter().getView(0, null, list());

		((CheckBox) row.findViewById(R.id.checkBoxEnable)).setChecked(false);
		assertFalse(storedAlarms().get(0).enable);
		// Unchecking the only alarm leaves nothing pending.
		assertTrue(mAlarmManager.getScheduledAlarms().isEmpty());
		assertEquals("13:00 Work  off", row(0));

		((CheckBox) row.findViewById(R.id.checkBoxEnable)).setChecked(true);
		assertTrue(storedAlarms().get(0).enable);
		// Checking it again schedules 13:00 today once more.
		assertEquals(at(0, 13), mAlarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void longPressDeletesTheAlarmAndItNoLongerRings() {
		mStorage.AddAlarmItem(item(13, "Work"));
		openList();

		// The listener is called directly with a null view, since the handler reads only the
		// position.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);

		assertEquals(0, list().getCount());
		assertTrue(storedAlarms().isEmpty());
		// No alarm stays pending because the handler disables the alarm before it deletes it.
		assertTrue(mAlarmManager.getScheduledAlarms().isEmpty());
	}
}
