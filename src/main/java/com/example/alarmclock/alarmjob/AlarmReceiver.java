/*
 * Runs when the pending alarm goes off. It builds a notification titled with the app name that
 * plays the default alarm ringtone on the alarm stream, and posts it. It then has AlarmStorage
 * register the next alarm, so each firing schedules the one after it.
 */
package com.example.alarmclock.alarmjob;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.example.alarmclock.storage.AlarmStorage;
import com.syvalio.talktoalarm.R;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm sounds until the user dismisses the notification.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(context.getString(R.string.app_name))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), AudioManager.STREAM_ALARM)
				.build();
		notification.flags |= Notification.FLAG_INSISTENT;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means a later alarm replaces a notification still showing, rather than
		// adding a second one.
		manager.notify(0, notification);

		// Only the one next alarm is ever scheduled, so the following one is set here.
		AlarmStorage asStorage = new AlarmStorage(context);
		asStorage.AlarmRegister();
	}

}
