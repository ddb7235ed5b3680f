/*
 * Shows, updates or removes the app's ongoing status-bar notification with id 0, either at boot
 * from stored preferences or on an update broadcast that carries the settings as extras.
 * showNotification builds the notification once, caches it in the receiver instance, and on every
 * call resets its tap intent, icon and time. The method is synchronized, so calls on one instance
 * do not interleave on the cached notification.
 */
package com.evlavan.SmartTaskManager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.AppConstants;

public class StatusBarReceiver extends BroadcastReceiver
{
	private Notification cachedNotification;

	private synchronized void showNotification(Context context, int status,
			int appearance, boolean inversed)
	{
		// Choose icon
		int statusbarIconRes = R.drawable.icon128;

		// Layout and colours are set only when the cached notification is first built; later calls
		// with a different inversed value reuse the old views.
		Notification notification = cachedNotification;

		if (notification == null)
		{
			notification = new Notification();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.status_bar_event);
			notification.contentView = contentView;
			contentView.setImageViewResource(R.id.image1,
					R.drawable.icon128);
			// Green text when inversed, white otherwise.
			int textColor = inversed ? Color.GREEN : Color.WHITE;

			contentView.setTextColor(R.id.text1, textColor);
			contentView.setTextColor(R.id.text2, textColor);

			cachedNotification = notification;
		}

		Intent intent = new Intent();
		intent.setClassName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = contentIntent;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Status 0 cancels. Status 1 posts the placeholder icon with the fixed timestamp. Any
		// other value, including a negative one, posts the app icon with the current time.
		if (status == 0)
		{
			nm.cancel(0);
		}
		else
		{
			boolean hideIcon = status == 1;
			notification.icon = hideIcon ? R.drawable.ic_placeholder
					: statusbarIconRes;

			// A hidden-icon notification gets a fixed extreme timestamp instead of the current
			// time, and which extreme depends on the SDK version.
			long when = AppConstants.SDK_VERSION >= Build.VERSION_CODES.GINGERBREAD ? -9223372036854775807L
					: Long.MAX_VALUE;

			notification.when = hideIcon ? when : System.currentTimeMillis();

			nm.notify(0, notification);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
			// Init prefs and show notification nor not
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The status is stored as a string and parsed, and a non-numeric value throws here
			// without a catch. The default -1 fails the check below, so nothing is posted at boot
			// unless the stored status is positive.
			int status = Integer.parseInt(prefs.getString(
					"PREFERENCE_STATUSBAR_INTEGRATION", "-1"));
			if (status > 0)
			{
				int appearance = Integer.parseInt(prefs.getString(
						"PREFERENCE_APPEARANCE", "0"));
				boolean inversed = prefs.getBoolean(
						"PREFERENCE_INVERSE_VIEW_COLOR", false);
				showNotification(context, status, appearance, inversed);
			}
		}
		else if ("com.evlavan.SmartTaskManager.UPDATE_STATUSBAR_INTEGRATION".equals(action))
		{
			// Unlike the boot path, this one passes the status through unchecked: a missing extra
			// (-1) posts the notification with the app icon.
			int status = intent.getIntExtra("status", -1);
			int appearance = intent.getIntExtra("appearence", 0);
			boolean inversed = intent.getBooleanExtra("inversed", false);
			showNotification(context, status, appearance, inversed);
		}
		else if ("com.evlavan.SmartTaskManager.START_QS".equals(action))
		{
		}
	}
}
