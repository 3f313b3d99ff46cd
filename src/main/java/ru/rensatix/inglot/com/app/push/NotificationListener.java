/*
 * Handles an incoming push message by letting the base service process it and then, for non-null
 * data, checking removed notifications, recording in the bundle whether an app activity existed,
 * and posting a notification unless that activity is in front.
 */
package ru.rensatix.inglot.com.app.push;

import android.os.Bundle;

import com.midavel.android.AppActivity;
import com.midavel.push.BXGCMListenerService;
import com.midavel.push.NotificationsPrefs;

import ru.rensatix.inglot.com.app.MainActivity;

public class NotificationListener extends BXGCMListenerService {
	@Override
	public void onMessageReceived(String from, Bundle data) {
		//MainActivity.class - !!!Target activity for your app!!!
		ActivityClass = MainActivity.class;
		super.onMessageReceived(from, data);

		if(data != null)
		{
			NotificationsPrefs.checkRemovedNotifications(this, getMessageObject(data));

			// Added before createNotification, so the flag travels with the bundle.
			data.putBoolean("app_was_running", AppActivity.instance != null);

			// No activity instance means a notification is always posted; otherwise one is posted
			// only when the activity is not in front and a target class is set.
			if (AppActivity.instance == null || AppActivity.instance != null && !AppActivity.instance.isInFront() && ActivityClass != null)
			{
				createNotification(data, ActivityClass);
			}
		}
	}
}
