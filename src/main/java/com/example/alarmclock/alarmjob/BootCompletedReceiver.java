/*
 * Reschedules the next alarm after the device boots, because AlarmManager alarms are cleared on
 * reboot; it builds an AlarmStorage and calls its AlarmRegister.
 */
package com.example.alarmclock.alarmjob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.alarmclock.storage.AlarmStorage;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmStorage asStorage = new AlarmStorage(context);
		asStorage.AlarmRegister();
	}

}
