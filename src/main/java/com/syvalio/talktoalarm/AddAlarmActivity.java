/*
 * Hosts a one-page form for creating a new alarm or editing a stored one, saved through
 * AlarmStorage. onCreate reads an optional itemId extra into the static mAlarmItemId (-1 means a
 * new alarm) and opens the static mAlarmStorage. The single pager page is a MainSectionFragment,
 * which reads both statics to prefill itself, so onCreate must set them before the pager creates
 * the page. When the add action is chosen, the activity fetches the live fragment from the
 * adapter's page map and calls AddAlarm, which checks for a time clash, then saves or updates and
 * toasts the delay; the activity then closes.
 */
package com.syvalio.talktoalarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.alarmclock.storage.AlarmItem;
import com.example.alarmclock.storage.AlarmStorage;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddAlarmActivity extends ActionBarActivity {
	/**
	 * Static so the static fragment class, which holds no reference to the activity, can reach
	 * storage; replaced on every onCreate.
	 */
	static AlarmStorage mAlarmStorage;
	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * onOptionsItemSelected reads the current page and the adapter from this pager.
	 */
	public static ViewPager mViewPager;
	/**
	 * Id of the alarm being edited, or -1 for a new alarm; AddAlarm uses it both to choose update
	 * or insert and to exclude the edited alarm from the duplicate-time check.
	 */
	static int mAlarmItemId = -1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_add);

                mAlarmStorage = new AlarmStorage(this);		

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// getInt returns 0 when the key is absent, so an extras bundle without itemId selects
			// alarm 0 rather than a new alarm.
			mAlarmItemId = bundle.getInt("itemId");
		} else {
			// Reset explicitly because the static keeps its value from any earlier instance of
			// this activity.
			mAlarmItemId = -1;
		}
		
		// Create the adapter that will return a fragment for each section.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
		});    
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_add:
			// With one page this is always 0; the adapter's map is how the activity reaches the
			// fragment the pager is showing.
			int currentItem = mViewPager.getCurrentItem();
			SectionsPagerAdapter adapter = (SectionsPagerAdapter) mViewPager.getAdapter();
			MainSectionFragment sectionFragment = (MainSectionFragment)adapter.getFragment(currentItem);
			// AddAlarm only shows a toast when the time clashes, and the form is closed on the
			// next line either way, so a rejected entry is discarded.
			sectionFragment.AddAlarm();
			onBackPressed();
			break;
		case R.id.action_cancel:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	

	@Override
	public void onBackPressed() {
		// Every menu action routes through here, so add, cancel and home all close the form the
		// same way.
		super.onBackPressed();
		
		this.finish();
	}



	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Maps each page position to the fragment created or restored for it, so getFragment can
		 * reach the live form. Entries are dropped in destroyItem.
		 */
		private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a MainSectionFragment (defined as a static inner class
			// below) with the page number as its lone argument.
			Fragment fragment = new MainSectionFragment();
			Bundle args = new Bundle();
			args.putInt(MainSectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			// Recorded so getFragment can find a page created on first display.
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a rotation the fragment manager restores the page without calling getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// super.instantiateItem calls getItem only when no fragment is already attached for
			// this page, so this put covers both new and restored fragments.
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 1 total pages.
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
			mPageReferenceMap.remove(position);			
		}
		
		public Fragment getFragment(int key) {
			// Returns null for a position that has not been instantiated.
			return mPageReferenceMap.get(key);
		}
	}

	/**
	 * A fragment with the form for adding or editing an alarm.
	 */
	public static class MainSectionFragment extends Fragment{

		/**
		 * Empty public constructor so the framework can re-create the fragment, for example after
		 * a configuration change.
		 */
		public MainSectionFragment(){}

		/**
		 * The fragment argument representing the section number for this fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		private TimePicker timePicker;
		private EditText editTextTitle;
		private CheckBox checkBoxSleepWell;
		CheckBox checkBoxRepeat;
		ToggleButton toggleButtonMonday, toggleButtonTuesday, toggleButtonWednesday, toggleButtonThursday, 
		toggleButtonFriday, toggleButtonSaturday, toggleButtonSunday;
		HorizontalScrollView scrollViewRepeat;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_alarm_add,
					container, false);

			timePicker = (TimePicker) rootView.findViewById(R.id.timePickerTime);
			timePicker.setIs24HourView(true);
			// 60000 ms ahead makes a new form default to the next minute; for example, at 07:59:30
			// the picker shows 08:00.
			Date currTime = new Date(System.currentTimeMillis() + 60000L);

			timePicker.setCurrentHour(currTime.getHours());
			timePicker.setCurrentMinute(currTime.getMinutes());

			editTextTitle = (EditText) rootView.findViewById(R.id.editTextTitle);
			checkBoxRepeat = (CheckBox)rootView.findViewById(R.id.checkBoxRepeat);
			checkBoxSleepWell = (CheckBox)rootView.findViewById(R.id.editTextCaller);
			scrollViewRepeat = (HorizontalScrollView) rootView.findViewById(R.id.scrollViewRepeat);
			toggleButtonMonday = (ToggleButton) rootView.findViewById(R.id.toggleButtonMonday);
			toggleButtonTuesday = (ToggleButton) rootView.findViewById(R.id.toggleButtonTuesday);
			toggleButtonWednesday = (ToggleButton) rootView.findViewById(R.id.toggleButtonWednesday);
			toggleButtonThursday = (ToggleButton) rootView.findViewById(R.id.toggleButtonThursday);
			toggleButtonFriday = (ToggleButton) rootView.findViewById(R.id.toggleButtonFriday);
			toggleButtonSaturday = (ToggleButton) rootView.findViewById(R.id.toggleButtonSaturday);
			toggleButtonSunday = (ToggleButton) rootView.findViewById(R.id.toggleButtonSunday);
			AlarmItem alarmItem = new AlarmItem();
			// Prefills only when editing and GetAlarm reports that it found and filled the item;
			// otherwise the next-minute default stays.
			if (mAlarmItemId != -1 && mAlarmStorage.GetAlarm(mAlarmItemId, alarmItem)){
				editTextTitle.setText(alarmItem.title);
				timePicker.setCurrentHour(alarmItem.time.getHours());
				timePicker.setCurrentMinute(alarmItem.time.getMinutes());
				checkBoxRepeat.setChecked(alarmItem.repeat);
				checkBoxSleepWell.setChecked(alarmItem.sleepwell);
				// Day toggles are restored only for repeating alarms; otherwise the toggles and
				// the repeat row keep their layout state.
				if (alarmItem.repeat){
					scrollViewRepeat.setVisibility(View.VISIBLE);
					toggleButtonMonday.setChecked(alarmItem.monday);
					toggleButtonTuesday.setChecked(alarmItem.tuesday);
					toggleButtonWednesday.setChecked(alarmItem.wednesday);
					toggleButtonThursday.setChecked(alarmItem.thursday);
					toggleButtonFriday.setChecked(alarmItem.friday);
					toggleButtonSaturday.setChecked(alarmItem.saturday);
					toggleButtonSunday.setChecked(alarmItem.sunday);
				}
			}
			// add listener to check box repeat to make repeat days visible
			checkBoxRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking repeat turns all seven days on, overwriting any earlier selection;
					// unchecking only hides the row and leaves the toggles, which AddAlarm then
					// ignores.
					if (isChecked){
						scrollViewRepeat.setVisibility(View.VISIBLE);
				

						// Each setChecked fires the day listener below, which sees at least one
						// day on and leaves repeat checked.
						toggleButtonMonday.setChecked(true);
						toggleButtonTuesday.setChecked(true);
						toggleButtonWednesday.setChecked(true);
						toggleButtonThursday.setChecked(true);
						toggleButtonFriday.setChecked(true);
						toggleButtonSaturday.setChecked(true);
						toggleButtonSunday.setChecked(true);
						
						
					} else {
						scrollViewRepeat.setVisibility(View.GONE);
					}
				}
			});
			// uncheck repeat when no day is selected any more
			CompoundButton.OnCheckedChangeListener onRepeatDayCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean monday, tuesday, wednesday, thursday, friday, saturday, sunday;
					monday = toggleButtonMonday.isChecked();
					tuesday = toggleButtonTuesday.isChecked();
					wednesday = toggleButtonWednesday.isChecked();
					thursday = toggleButtonThursday.isChecked();
					friday = toggleButtonFriday.isChecked();
					saturday = toggleButtonSaturday.isChecked();
					sunday = toggleButtonSunday.isChecked();
					// Turning off the last day unchecks repeat, whose listener hides the row;
					// checking repeat again turns all seven days back on.
					if (!monday && !tuesday && !wednesday && !thursday && !friday && !saturday && !sunday){
						checkBoxRepeat.setChecked(false);
					}
				}
			};
			// Attached after the prefill, so restoring stored days does not trigger the repeat
			// check.
			toggleButtonMonday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);
			toggleButtonTuesday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);
			toggleButtonWednesday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);
			toggleButtonThursday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);
			toggleButtonFriday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);
			toggleButtonSaturday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);
			toggleButtonSunday.setOnCheckedChangeListener(onRepeatDayCheckedChangeListener);

			return rootView;
		}
		
		/**
		 * Reads the form, refuses a time already used by another alarm, then updates the edited
		 * alarm or inserts a new one and toasts how long until it rings; needs the views bound by
		 * onCreateView.
		 */
		public void AddAlarm(){
			Time time = new Time(0);
			// set time and make seconds always 0
			time.setHours(timePicker.getCurrentHour());
			time.setMinutes(timePicker.getCurrentMinute());

			// Example: an alarm at 06:30 with the clock at 22:45 gives (390 - 1365 + 1440) % 1440
			// = 465 minutes, 7 hours 45 minutes; an alarm at the current minute gives 0.
			Calendar c = Calendar.getInstance();
			// minutes until the alarm, wrapping to the next day if the time has passed
			int minutesFromNow = ((time.getHours() * 60 + time.getMinutes())
					- (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) + 1440) % 1440;


			AlarmItem tmpAlarmItem = new AlarmItem();
			// The lookup is keyed on the time's hh:mm:ss text. Any match blocks a new alarm, but
			// an edit is blocked only by a different alarm, so saving an edit without changing its
			// time finds itself and proceeds.
			if (mAlarmStorage.GetAlarmByTime(time.toString(), tmpAlarmItem) && (mAlarmItemId == -1 || mAlarmItemId != tmpAlarmItem.id)){
				Toast.makeText(getActivity(), R.string.alarm_already_exist, Toast.LENGTH_SHORT).show();
			} else{
				AlarmItem alarmItem = new AlarmItem();
				// Carries the edited alarm's id, or -1 for a new one.
				alarmItem.id = mAlarmItemId;
				// Saving always enables the alarm, even one that was switched off before editing.
				alarmItem.enable = true;
				alarmItem.title = editTextTitle.getText().toString();

				alarmItem.time = time;
				alarmItem.repeat = checkBoxRepeat.isChecked();
				alarmItem.sleepwell = checkBoxSleepWell.isChecked();
				if (alarmItem.repeat){
					alarmItem.monday = toggleButtonMonday.isChecked();
					alarmItem.tuesday = toggleButtonTuesday.isChecked();
					alarmItem.wednesday = toggleButtonWednesday.isChecked();
					alarmItem.thursday = toggleButtonThursday.isChecked();
					alarmItem.friday = toggleButtonFriday.isChecked();
					alarmItem.saturday = toggleButtonSaturday.isChecked();
					alarmItem.sunday = toggleButtonSunday.isChecked();
				} else {
					// With repeat off, every day is stored false whatever the hidden toggles still
					// show.
					alarmItem.monday = false;
					alarmItem.tuesday = false;
					alarmItem.wednesday = false;
					alarmItem.thursday = false;
					alarmItem.friday = false;
					alarmItem.saturday = false;
					alarmItem.sunday = false;					
				}

				// Editing updates the existing record while a new alarm is inserted; both branches
				// show the same message, where 465 minutes reads as 7 hours and 45 minutes.
				if (mAlarmItemId != -1)
				{
					mAlarmStorage.UpdateAlarmItem(alarmItem);
					String s = "Alarm set for " + Integer.toString(minutesFromNow / 60) + " hours and " + Integer.toString(minutesFromNow % 60) + " minutes from now";
				    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
				}
				else
				{
					String s = "Alarm set for " + Integer.toString(minutesFromNow / 60) + " hours and " + Integer.toString(minutesFromNow % 60) + " minutes from now";
				    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
					mAlarmStorage.AddAlarmItem(alarmItem);
				}
			}

		}
		
	}
}
