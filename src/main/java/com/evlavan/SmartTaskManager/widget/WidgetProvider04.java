/*
 * Drives a home-screen widget that shows the current time and the device's total memory as read
 * from /proc/meminfo. Broadcasts enter at onReceive. It dispatches to onUpdate, onDeleted,
 * onEnabled or onDisabled, or rebuilds the views directly on a custom reload action. onUpdate
 * configures WidgetUpdateService04 with the widget ids, schedules it on a repeating alarm via
 * startUpdate, and sends an analytics screen view no more than once a day. updateViews calls
 * getMemoryInfo, formats the first value with SizeFormatter and pushes one RemoteViews to all
 * instances, using the static appWidgetManager that onUpdate stores.
 */
package com.evlavan.SmartTaskManager.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.Logger;
import com.evlavan.SmartTaskManager.util.SizeFormatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WidgetProvider04 extends AppWidgetProvider {

	/**
	 * Written by onUpdate and read by the static updateViews; it stays null until one of them sets
	 * it.
	 */
	private static AppWidgetManager appWidgetManager;

	/*
	 * AppWidgetProvider
	 */
	@Override
	public void onDisabled(Context context) {
		// onDisabled sets the same enabled state as onEnabled, so removing the last instance
		// doesn't disable TaskList.
		Logger.debug("WidgetProvider04", "STM", "AppWidgetProvider onDisabled");
		// Enable TaskList Activity
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context) {
		Logger.debug("WidgetProvider04", "STM", "AppWidgetProvider onEnabled");
		// Enable TaskList Activity
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info("WidgetProvider04", "STM", "onReceive()");

		// equals is called on the action, so the intent must carry one.
		String action = intent.getAction();
		// The reload action bypasses onUpdate, so no alarm is rescheduled and no analytics are
		// sent.
		if (action.equals("CLICK_RELOAD")) {

			Logger.info("WidgetProvider04", "STM", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			updateViews(context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

			Logger.info("WidgetProvider04", "STM", "ACTION_APPWIDGET_UPDATE");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// No extras or an empty id array means onUpdate is not called.
				if ( (appWidgetIds != null) && (appWidgetIds.length > 0) ) {
					this.onUpdate(context, AppWidgetManager.getInstance(context),appWidgetIds);
				}
			}

		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

			Logger.info("WidgetProvider04", "STM", "ACTION_APPWIDGET_DELETED");
			// The extras must be present; a missing id reads as INVALID_APPWIDGET_ID and is
			// ignored.
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}

		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {

			Logger.info("WidgetProvider04", "STM", "ACTION_APPWIDGET_ENABLED");
			this.onEnabled(context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {

			Logger.info("WidgetProvider04", "STM", "ACTION_APPWIDGET_DISABLED");
			this.onDisabled(context);

		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.debug("WidgetProvider04", "STM", "onUpdate()");

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Logger.info("WidgetProvider04", "STM", "onUpdate");
		// A null array falls back to every current instance of this provider; if that is null too,
		// nothing is configured or scheduled.
		if (appWidgetIds == null)
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider04.class));
		if (appWidgetIds == null) {
			Logger.info("WidgetProvider04", "STM", "onUpdate appwidgetIds is null");
			return;
		}

		// The static field is set here and shared with updateViews.
		this.appWidgetManager = appWidgetManager;
		// The ids reach the service before the alarm that starts it is scheduled.
		WidgetUpdateService04.configure(context, appWidgetIds);
		startUpdate(context, appWidgetIds);

		// GoogleAnalytics Data Tracking
		SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		long preferenceWidget04StatSendDate = globalPreferences.getLong("PREFERENCE_WIDGET04_STAT_SEND_DATE", 0);
		long currentTime = System.currentTimeMillis();
		Logger.debug("WidgetProvider04", "STM", "onUpdate() - preferenceWidget04StatSendDate : " + preferenceWidget04StatSendDate);
		// Analytics are sent at most once a day. The stamp is saved only after the send calls
		// return.
		if (currentTime > (preferenceWidget04StatSendDate + DateUtils.DAY_IN_MILLIS)) {
			try {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
				Tracker tracker = analytics.newTracker(R.xml.analytics_config);

				Logger.debug("WidgetProvider04", "STM", "onUpdate()STM#WidgetProvider04");
				tracker.setScreenName("STM#WidgetProvider04");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());

				Logger.debug("WidgetProvider04", "STM", "onUpdate() - currentTime : " + currentTime);
				SharedPreferences.Editor editor = globalPreferences.edit();
				editor.putLong("PREFERENCE_WIDGET04_STAT_SEND_DATE", currentTime);
				// commit blocks until the new stamp is written.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Starts WidgetUpdateService04 now and repeats it at the refresh interval, 600000 ms (10
	 * minutes), unless the preference holds another number of milliseconds.
	 */
	public static void startUpdate(Context context, int[] appWidgetId) {
		Logger.info("WidgetProvider04", "STM", "StartUpdate()");
		Intent intent = new Intent(context, WidgetUpdateService04.class);
		// The same request code and intent on each call give a matching PendingIntent, so a new
		// call replaces the alarm rather than stacking another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		if (pendingIntent == null) {
			Logger.info("WidgetProvider04", "STM", "pendingIntent is null");
		} else {
			Logger.info("WidgetProvider04", "STM", "pendingIntent is not null");
		}
		Calendar calendarNow = Calendar.getInstance();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String preferenceWidgetRefreshTime = globalPreferences.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		Logger.info("WidgetProvider04", "STM", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);
		// A non-numeric preference throws NumberFormatException, which this method does not catch.
		int preferenceUpdateTimeMillis = Integer.parseInt(preferenceWidgetRefreshTime);
		alarmManager.setRepeating(AlarmManager.RTC, calendarNow.getTimeInMillis(), preferenceUpdateTimeMillis, pendingIntent);
	}

	/**
	 * Uses appWidgetManager set in onUpdate. Before that, it is taken from the context.
	 */
	public static void updateViews(Context context) {
		try {
			// MEDIUM time style in the default locale, used for the refresh time shown in
			// widget_textview_02.
			DateFormat cacheTimeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

			Intent launchIntent = new Intent();
			launchIntent.putExtra("fromReach", "WIDGET");
			launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			launchIntent.setComponent(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"));
			PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout04);
			ComponentName widgetProvider = new ComponentName(context, WidgetProvider04.class);

			// A tap on the layout or on any of these text views opens TaskList with the fromReach
			// extra.
			remoteViews.setOnClickPendingIntent(R.id.LinearLayout01, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_01, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_02, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_05, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_06, launchPendingIntent);

			// Only the first of the values that getMemoryInfo returns is displayed.
			float[] memFloat = getMemoryInfo();
			float totalFloat = memFloat[0];
			// The values are in kB. The total (MemTotal, the first line) is truncated before
			// multiplying, so 200,000 kB gives 204,800,000 bytes.
			long mTotalMemory = ((long) totalFloat) * 1024;

			String mTotalMemorySize = "";
			// An empty string is shown if formatting throws.
			try {
				mTotalMemorySize = SizeFormatter.format(context, mTotalMemory);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			remoteViews.setTextViewText(R.id.widget_textview_02, "" + cacheTimeFormat.format(new Date()));
			remoteViews.setTextViewText(R.id.widget_textview_06, mTotalMemorySize);

			if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
			// Updating by ComponentName pushes the same views to every instance at once.
			appWidgetManager.updateAppWidget(widgetProvider, remoteViews);

		} catch (NullPointerException e) {
			// A NullPointerException anywhere above drops the update and keeps the old views.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the first five lines of /proc/meminfo into a five-slot array in file order; slots stay
	 * 0 when the file is missing or shorter, or when an IOException stops the read.
	 */
	public static float[] getMemoryInfo() {
		float mRam[] = new float[5];
		int mRamIndex = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader);
			// the value's start position is kept from the previous line when no separator is found
			int startIdx = 0;
			int lineCount = 0;
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				lineCount++;
				// firstIdx bounds the search for the separator; lastIdx cuts off the last three
				// characters, the " kB" unit.
				int firstIdx = line.length() - 1;
				int lastIdx = line.length() - 3;
				if (lineCount == 1 || lineCount == 2 || lineCount == 3 || lineCount == 4 || lineCount == 5) {
					// Finds the space just before the number: for "MemTotal:     100 kB" the
					// spaces run from index 9 to 13, and index 13 is the first one followed by a
					// non-space, so startIdx becomes 13.
					for (int i = 1; i < firstIdx; ++i) {
						if (line.charAt(i) == ' ') {
							if (line.charAt(i + 1) != ' ') {
								startIdx = i;
								break;
							}
						}
					}
					// In that example the substring runs from 14 to length minus 3, which is 17,
					// giving "100"; text that is not an int throws NumberFormatException, which
					// neither catch below handles.
					long mRamSize = Integer.parseInt(line.substring(startIdx + 1, lastIdx));
					Logger.debug("WidgetProvider04", "STM", "mRam(" + lineCount + ") :" + mRamSize);
					mRam[mRamIndex] = mRamSize;
					mRamIndex++;
				}
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mRam;
	}

}
