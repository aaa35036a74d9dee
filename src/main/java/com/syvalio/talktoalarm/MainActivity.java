/*
 * Keeps an in-memory list of alarm rows that AlarmStorage fills, and binds it to the ListView
 * through a SimpleAdapter that also wires each row's enable box. Every change writes through
 * AlarmStorage and then calls refreshList to reload the rows and redraw, so the screen never edits
 * its rows by hand. This covers a box toggle, a long-press delete and a return to the screen. Each
 * row is tied to its stored alarm through the row's "id" value.
 */
package com.syvalio.talktoalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.alarmclock.storage.AlarmStorage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The alarm list. Each row shows an alarm's time, title and repeat days, with a box that enables
 * it. Tapping a row edits the alarm, a long press deletes it.
 */
public class MainActivity extends ActionBarActivity {
	AlarmStorage mAlarmStorage;
	/**
	 * Each map holds string values under "id", "time", "title", "repeat" and "enable". The adapter
	 * holds this same object, so it must be refilled, never reassigned.
	 */
	ArrayList<HashMap<String, String>> mAlarmList = new ArrayList<HashMap<String, String>>();
	SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mAlarmStorage = new AlarmStorage(this);

		mAdapter = new SimpleAdapter(this, mAlarmList, R.layout.alarm_item,
				new String[] { "time", "title", "repeat" },
				new int[] { R.id.textViewTime, R.id.textViewTitle, R.id.textViewRepeat }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The id is read at bind time and captured by the listener, so a toggle updates
				// the alarm this row showed when it was bound.
				final int id = getAlarmId(position);
				CheckBox checkBoxEnable = (CheckBox) view.findViewById(R.id.checkBoxEnable);
				// A recycled row still has the listener of its former alarm, so it is removed
				// before the box is set.
				checkBoxEnable.setOnCheckedChangeListener(null);
				// The enabled flag is the string "1". Any other value, or a missing key, leaves
				// the box unchecked.
				checkBoxEnable.setChecked("1".equals(mAlarmList.get(position).get("enable")));
				checkBoxEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mAlarmStorage.UpdateAlarmItem(id, isChecked);
						refreshList();
					}
				});
				return view;
			}
		};

		ListView listView = (ListView) findViewById(R.id.listViewAlarms);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, AddAlarmActivity.class);
				intent.putExtra("itemId", getAlarmId(position));
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int alarmId = getAlarmId(position);
				// Disabling first cancels the pending alarm and schedules the next one;
				// DeleteAlarmItem alone does neither.
				mAlarmStorage.UpdateAlarmItem(alarmId, false);
				mAlarmStorage.DeleteAlarmItem(alarmId);
				refreshList();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up alarms that the form saved while this screen was
		// hidden.
		refreshList();
	}

	void refreshList() {
		mAlarmStorage.GetAlarmStringArray(mAlarmList);
		mAdapter.notifyDataSetChanged();
	}

	int getAlarmId(int position) {
		// This throws NumberFormatException if a row has no numeric "id". The position must lie
		// within the list loaded by the last refresh.
		return Integer.parseInt(mAlarmList.get(position).get("id"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_alarm) {
			// No extras: AddAlarmActivity opens an empty form for a new alarm.
			startActivity(new Intent(this, AddAlarmActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
