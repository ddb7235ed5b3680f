/*
 * Draws a home-screen widget that shows five percentages, each with a good, normal or bad label:
 * battery level from a stored preference, memory from /proc/meminfo, running tasks against
 * installed apps, CPU from two /proc/stat samples one second apart, and used space on the data
 * partition. onUpdate stores the context and widget manager in static fields and copies the
 * task-view preferences into statics. It then sets a repeating alarm that starts
 * WidgetUpdateService12. updateWidgetViews is static and needs only a Context, so the CLICK_RELOAD
 * path calls it directly. Tapping the widget opens TaskList, and onUpdate also sends an analytics
 * screen view at most once a day.
 */
package com.evlavan.SmartTaskManager.widget;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.TaskList;
import com.evlavan.SmartTaskManager.taskmanager.TaskInfoProvider;
import com.evlavan.SmartTaskManager.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class WidgetProvider12 extends AppWidgetProvider {

	/**
	 * The static fields are shared with the static update methods and set by onUpdate. A redraw
	 * before it in this process takes the manager from the context.
	 */
	static Context context = null;
	private static AppWidgetManager appWidgetManager;
	/**
	 * Instance field, reassigned on each onUpdate; the static methods do not use it and read the
	 * default preferences themselves.
	 */
	SharedPreferences preferences;

	/**
	 * Raw string of PREFERENCE_TASK_VIEW_LEVEL, passed unchanged to TaskInfoProvider.getTaskCount;
	 * it and safeMode keep the values from the last onUpdate in this process and are null and
	 * false before it.
	 */
	static String taskViewLevel;
	static boolean safeMode;
	private static String ignoredPrefixes;
	private static String ignoredPackages;
	static int viewLevel;

	static ActivityManager activityManager;


	@Override
	public void onDisabled(Context context) {
		Logger.trace("WidgetProvider12", "STM", "AppWidgetProvider onDisabled()");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}


	/**
	 * Runs when the first instance of this widget is added; it sets the TaskList activity
	 * component to enabled, and DONT_KILL_APP keeps the running process alive through the change.
	 */
	@Override
	public void onEnabled(Context context) {
		Logger.trace("WidgetProvider12", "STM", "AppWidgetProvider onEnabled()");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}


	/**
	 * Handles the standard widget actions itself, logging each, and passes anything else to the
	 * base class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.trace("WidgetProvider12", "STM", "onReceive()");

		final String action = intent.getAction();
		// A null action would throw here, since equals is called on it.
		if (action.equals("CLICK_RELOAD")) {
			Logger.info("WidgetProvider12", "STM", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			// Redraws synchronously on the receiving thread, which includes the one-second CPU
			// sample.
			updateWidgetViews(context);
		} else if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Logger.info("WidgetProvider12", "STM", "ACTION_APPWIDGET_UPDATE");
			final Bundle extras = intent.getExtras();
			// An update broadcast with no extras or an empty id array does nothing, so onUpdate's
			// fallback for null ids is never reached from this path.
			if (extras != null) {
				final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}
			}
		}  else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Logger.info("WidgetProvider12", "STM", "ACTION_APPWIDGET_DELETED");
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// INVALID_APPWIDGET_ID is the default when the extra is absent, so a delete broadcast
			// without an id is ignored.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			Logger.info("WidgetProvider12", "STM", "ACTION_APPWIDGET_ENABLED");
			this.onEnabled(context);
		} else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			Logger.info("WidgetProvider12", "STM", "ACTION_APPWIDGET_DISABLED");
			this.onDisabled(context);
		} else {
			// The base class dispatches the remaining widget callbacks, such as option changes.
			super.onReceive(context, intent);
		} 
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.trace("WidgetProvider12", "STM", "onUpdate()");
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Set before the null check, so the static context is refreshed even when onUpdate returns
		// early.
		WidgetProvider12.context = context;
		
		// With no ids given, every instance of this provider known to the manager is used.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider12.class));
		}
		if (appWidgetIds == null) {
			Logger.info("WidgetProvider12", "STM", "onUpdate appwidgetIds is null");
			return;
		}
		WidgetProvider12.appWidgetManager = appWidgetManager;
		// Done before scheduleUpdates, so the context and ids are handed over before the first
		// alarm is set.
		WidgetUpdateService12.setContextAndWidgetIds(context, appWidgetIds);

		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Preference 로드
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		taskViewLevel = preferences.getString("PREFERENCE_TASK_VIEW_LEVEL", "300");
		safeMode = preferences.getBoolean("PREFERENCE_TASK_SAFE_MODE", true);

		// A non-numeric stored level falls back to 300, the same value as the default;
		// taskViewLevel itself keeps the raw string.
		try {
			viewLevel = Integer.parseInt(taskViewLevel);	
		} catch (NumberFormatException e) {
			e.printStackTrace();
			viewLevel = 300;
		}

		// Both lists are caret-separated, and each non-safe list is a leading part of its
		// safe-mode counterpart, which appends further vendor and carrier entries.
		if (safeMode) {
			WidgetProvider12.ignoredPrefixes = "system^android^com.android.^com.broadcom.^com.svox.pico^com.google.^com.nhn.nni^com.htc.^com.sec.^com.samsung.^com.skt.^com.sktelecom.smartcard.SmartcardService^com.pms.sdk.humsonservice^com.enhance.gameservice";
			WidgetProvider12.ignoredPackages = "com.android.browser^com.android.vending^com.android.mms^com.google.android.voicesearch.x^com.google.android.talk^com.google.android.apps.gesturesearch^com.android.email^com.android.ahnmobilesecurity^com.htc.android.footprints^com.htc.newsreader^com.htc.calendar^com.htc.worldclock^com.htc.android.Stock^com.skt.skaf.A000Z00040";
		} else {
			WidgetProvider12.ignoredPrefixes = "system^android^com.android.^com.broadcom.^com.svox.pico^com.google.^com.nhn.nni";
			WidgetProvider12.ignoredPackages = "com.android.browser^com.android.vending^com.android.mms^com.google.android.voicesearch.x^com.google.android.talk^com.google.android.apps.gesturesearch^com.android.email^com.android.ahnmobilesecurity";
		}
		
		// Runs on every update; because FLAG_UPDATE_CURRENT yields a PendingIntent equal to the
		// earlier one, AlarmManager replaces the existing alarm rather than adding another.
		scheduleUpdates(context, appWidgetIds);

		SharedPreferences.Editor editor;

		// This local shadows the preferences field for the rest of the method.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		long preferenceWidget12StatSendDate = preferences.getLong("PREFERENCE_WIDGET12_STAT_SEND_DATE", 0);
		long currentTime = System.currentTimeMillis();
		Logger.trace("WidgetProvider12", "STM", "onUpdate() - preferenceWidget12StatSendDate : " + preferenceWidget12StatSendDate);
		
		// At most one screen view per day. With the default of 0 the first update always sends,
		// and a send at 10:00 blocks further sends until just after 10:00 the following day.
		if (currentTime > (preferenceWidget12StatSendDate + DateUtils.DAY_IN_MILLIS)) {
			try {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
				Tracker tracker = analytics.newTracker(R.xml.analytics_config);
				Logger.trace("WidgetProvider12", "STM", "onUpdate()" + "STM#WidgetProvider12");
				tracker.setScreenName("STM#WidgetProvider12");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
				Logger.trace("WidgetProvider12", "STM", "onUpdate() - currentTime : " + currentTime);
				// The timestamp is written only after send returns, so an exception leaves it
				// unchanged and the next onUpdate tries again.
				editor = preferences.edit();
				editor.putLong("PREFERENCE_WIDGET12_STAT_SEND_DATE", currentTime);
				editor.commit();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}


	/**
	 * 화면 갱신
	 * @param context
	 */
	public static void updateWidgetViews(Context context) {
		Logger.trace("WidgetProvider12", "STM", "displayWidget()");

		// Gathers all five values synchronously, so one call takes at least the one-second CPU
		// sample. A NullPointerException anywhere in this block skips the whole push, and the
		// widget stays as last drawn.
		try {
			Intent launchIntent = new Intent(context, TaskList.class);
			// CLEAR_TOP brings an existing TaskList forward and drops activities above it;
			// NEW_TASK is required because the start does not come from an activity.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("INTENT_KIND", "HOME_WIDGET_12");

			// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the
			// same request code and intent.
			PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 
					1012, 
					launchIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout12);
			// Updating by component pushes the same views to every instance of this provider.
			ComponentName thisWidget = new ComponentName(context, WidgetProvider12.class);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			remoteViews.setOnClickPendingIntent(R.id.LinearLayout01, launchPendingIntent);

			// 시간
			remoteViews.setTextViewText(R.id.widget_textview_04, "" + SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US).format(new Date()));

			// 배터리 
			int batteryCurrentFillRate = getBatteryLevel(context);
			remoteViews.setProgressBar(R.id.progressBarWidget01, 100, batteryCurrentFillRate, false);
			remoteViews.setTextViewText(R.id.textValueWidget01, batteryCurrentFillRate + "%");
			// Battery bands: above 70 is good, 26 to 70 normal, 25 and below bad; exactly 70 shows
			// normal because the tests are strict.
			if (batteryCurrentFillRate > 70) {
				remoteViews.setTextViewText(R.id.textWidget11, context.getString(R.string.view_homescreen_flag_good));
				remoteViews.setTextColor(R.id.textWidget11, Color.parseColor("#9FA8DA"));
			} else if (batteryCurrentFillRate > 25) {
				remoteViews.setTextViewText(R.id.textWidget11, context.getString(R.string.view_homescreen_flag_normal));
				remoteViews.setTextColor(R.id.textWidget11, Color.parseColor("#FFEB3B"));
			} else {
				remoteViews.setTextViewText(R.id.textWidget11, context.getString(R.string.view_homescreen_flag_bad));
				remoteViews.setTextColor(R.id.textWidget11, Color.parseColor("#F44336"));
			}

			// 메모리
			int taskMemoryUsage = getMemoryUsage();
			remoteViews.setProgressBar(R.id.progressBarWidget02, 100, taskMemoryUsage, false);
			remoteViews.setTextViewText(R.id.textValueWidget02, taskMemoryUsage + "%");
			// The memory bands run the other way because a high value is worse: above 85 bad, 51
			// to 85 normal, otherwise good, so 75% shows normal.
			if (taskMemoryUsage > 85) {
				remoteViews.setTextViewText(R.id.textWidget12, context.getString(R.string.view_homescreen_flag_bad));
				remoteViews.setTextColor(R.id.textWidget12, Color.parseColor("#F44336"));
			} else if (taskMemoryUsage > 50) {
				remoteViews.setTextViewText(R.id.textWidget12, context.getString(R.string.view_homescreen_flag_normal));
				remoteViews.setTextColor(R.id.textWidget12, Color.parseColor("#FFEB3B"));
			} else {
				remoteViews.setTextViewText(R.id.textWidget12, context.getString(R.string.view_homescreen_flag_good));
				remoteViews.setTextColor(R.id.textWidget12, Color.parseColor("#9FA8DA"));
			}
			
			// 태스크
			int taskUsage = getTaskAppUsage(context);
			remoteViews.setProgressBar(R.id.progressBarWidget03, 100, taskUsage, false);
			remoteViews.setTextViewText(R.id.textValueWidget03, taskUsage + "%");
			// Task bands: above 75 bad, 31 to 75 normal, 30 and below good.
			if (taskUsage > 75) {
				remoteViews.setTextViewText(R.id.textWidget13, context.getString(R.string.view_homescreen_flag_bad));
				remoteViews.setTextColor(R.id.textWidget13, Color.parseColor("#F44336"));
			} else if (taskUsage > 30) {
				remoteViews.setTextViewText(R.id.textWidget13, context.getString(R.string.view_homescreen_flag_normal));
				remoteViews.setTextColor(R.id.textWidget13, Color.parseColor("#FFEB3B"));
			} else {
				remoteViews.setTextViewText(R.id.textWidget13, context.getString(R.string.view_homescreen_flag_good));
				remoteViews.setTextColor(R.id.textWidget13, Color.parseColor("#9FA8DA"));
			}
			
			// CPU
			int taskCpuUsage = getCpuUsage();
			remoteViews.setProgressBar(R.id.progressBarWidget04, 100, taskCpuUsage, false);
			remoteViews.setTextViewText(R.id.textValueWidget04, taskCpuUsage + "%");
			// CPU bands: above 60 bad, 31 to 60 normal, 30 and below good.
			if (taskCpuUsage > 60) {
				remoteViews.setTextViewText(R.id.textWidget14, context.getString(R.string.view_homescreen_flag_bad));
				remoteViews.setTextColor(R.id.textWidget14, Color.parseColor("#F44336"));
			} else if (taskCpuUsage > 30) {
				remoteViews.setTextViewText(R.id.textWidget14, context.getString(R.string.view_homescreen_flag_normal));
				remoteViews.setTextColor(R.id.textWidget14, Color.parseColor("#FFEB3B"));
			} else {
				remoteViews.setTextViewText(R.id.textWidget14, context.getString(R.string.view_homescreen_flag_good));
				remoteViews.setTextColor(R.id.textWidget14, Color.parseColor("#9FA8DA"));
			}
			
			// 내부 저장공간
			int taskStorageInternalUsage = getInternalStorageUsage();
			
			remoteViews.setProgressBar(R.id.progressBarWidget05, 100, taskStorageInternalUsage, false);
			remoteViews.setTextViewText(R.id.textValueWidget05, taskStorageInternalUsage + "%");
			
			// Storage bands: above 80 bad, 31 to 80 normal, so 75% used shows normal.
			if (taskStorageInternalUsage > 80) {
				remoteViews.setTextViewText(R.id.textWidget15, context.getString(R.string.view_homescreen_flag_bad));
				remoteViews.setTextColor(R.id.textWidget15, Color.parseColor("#F44336"));
			} else if (taskStorageInternalUsage > 30) {
				remoteViews.setTextViewText(R.id.textWidget15, context.getString(R.string.view_homescreen_flag_normal));
				remoteViews.setTextColor(R.id.textWidget15, Color.parseColor("#FFEB3B"));
			} else {
				remoteViews.setTextViewText(R.id.textWidget15, context.getString(R.string.view_homescreen_flag_good));
				remoteViews.setTextColor(R.id.textWidget15, Color.parseColor("#9FA8DA"));
			}
			if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (NullPointerException e) {
		}

	}


	/**
	 * Sets a repeating alarm that starts WidgetUpdateService12 now and then every
	 * PREFERENCE_WIDGET_REFRESH_TIME milliseconds; the default of 600000 ms is ten minutes.
	 */
	public static void scheduleUpdates(Context context, int[] appWidgetIds) {
		Logger.trace("WidgetProvider12", "STM", "StartUpdate()");

		Intent updateIntent = new Intent(context, WidgetUpdateService12.class);

		PendingIntent updatePendingIntent = PendingIntent.getService(context, 1012, 
				updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);	

		if (updatePendingIntent == null) {
			Logger.info("WidgetProvider12", "STM", "pendingIntent is null");	
		} else {
			Logger.info("WidgetProvider12", "STM", "pendingIntent is not null");
		}
		// Updates will start as soon as possible
		Calendar calendar = Calendar.getInstance();
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		String preferenceWidgetRefreshTime = preferences.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		Logger.info("WidgetProvider12", "STM", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);
		int widgetRefreshTime = Integer.parseInt(preferenceWidgetRefreshTime);

		// RTC uses wall-clock time and does not wake the device, so a start that falls due during
		// sleep is delivered when the device next wakes.
		alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), widgetRefreshTime, updatePendingIntent);
	}

	/**
	 * Fills stat[0..5] with the first six counters of the aggregate cpu line of /proc/stat, read
	 * through a cat process; the caller's array must hold at least six entries.
	 */
	public static void readCpuStat(long[] stat)
	{
		Logger.trace("WidgetProvider12", "STM", "getCpuStatFromFile()");

		InputStream is = null;
		int j = 0;
		try {
			// Run the command
			String[] cmd = { "/system/bin/cat", "/proc/stat" };
			ProcessBuilder builder = new ProcessBuilder(cmd);
			Process process = builder.start();
			is = process.getInputStream();

			// Read it
			byte[] buffer = new byte[1024];
			// A single read of at most 1024 bytes; bytes not filled stay zero, and parsing stops
			// well before the end of the first line.
			is.read(buffer);
			String data = new String(buffer);
			// Repeated spaces yield no empty tokens, so the double space after "cpu" still gives
			// tokenIndex 1 as the user time.
			StringTokenizer tokenizer = new StringTokenizer(data, " ");

			int tokenCount = tokenizer.countTokens();
			String content[] = new String[tokenCount];

			for (int tokenIndex = 0; tokenizer.hasMoreTokens(); tokenIndex++)
			{
				content[tokenIndex] = tokenizer.nextToken();

				// Token 0 is the "cpu" label; tokens 1 to 6 go to stat[0..5], and parsing stops
				// after tokenIndex 6.
				if (tokenIndex != 0)
				{
					// A non-numeric token throws NumberFormatException, which is not caught here
					// and travels up through calculateCpuUsage to getCpuUsage.
					stat[j++] = Long.parseLong(content[tokenIndex]);
					if (tokenIndex == 6)
						break;
				}
			}
			is.close();
			process.destroy();
		} 
		catch (IOException e) {
			// Entries not yet filled keep their previous values, which are zeros for the fresh
			// arrays from calculateCpuUsage.
			e.printStackTrace();
		} 
	}

	/**
	 * Busy-waits on the calling thread until currentTimeMillis has advanced by at least the given
	 * amount; because endTime starts at 0, the loop body runs at least once.
	 */
	public static void spinWait(int millisecond)
	{
		Logger.trace("WidgetProvider12", "STM", "MatrixTime()");
		long waitUntil = System.currentTimeMillis();
		long endTime = 0;

		while (endTime - waitUntil < millisecond)
			endTime = System.currentTimeMillis();
	}

	/**
	 * Samples /proc/stat twice, one second apart, and returns each of the first five counters'
	 * share, in percent, of their combined increase. For example, diffs of 30, 0, 20, 150 and 0
	 * give a total of 200, so result[0] is 15.0; getCpuUsage reads only result[0].
	 */
	public static double[] calculateCpuUsage()
	{
		Logger.trace("WidgetProvider12", "STM", "calculateCpu()");

		long[] first = new long[10];
		long[] second = new long[10];

		int arrayLength = 5;

		double[] result = new double[arrayLength];
		long[] diff = new long[arrayLength];

		long total = 0;

		readCpuStat(first);

		spinWait(1000);

		readCpuStat(second);

		// Only five of the six sampled counters are included in the total.
		for (int i = 0; i < 5; i++)
		{
			diff[i] = second[i] - first[i];
			total += diff[i];
		}

		for (int i = 0; i < 5; i++)
		{
			result[i] = ((double) (100 * diff[i]))/((double) total);
		}
		return result;

	}


	/**
	 * Returns the first five /proc/meminfo values in bytes, in file order; entries stay 0 if the
	 * file cannot be read.
	 */
	public static long[] readRamInfo()
	{
		Logger.trace("WidgetProvider12", "STM", "getRamInfo()");

		long[] result = new long[5];
		int slot=0;

		try
		{
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader);

			String line;

			int lineCount=0;
			int idx = 0;

			while ((line = reader.readLine()) != null) {
				++lineCount;

				// lastIndex bounds the space scan so that charAt(j+1) stays in range; numberEnd cuts
				// the trailing " kB".
				int lastIndex = line.length()-1;
				int numberEnd = line.length()-3;

				String value;

				// For "MemTotal:   2048000 kB", the scan stops at the last space before the
				// digits, the substring ends at length-3 to give "2048000", and the value is
				// stored as 2097152000 bytes.
				if (lineCount == 1 || lineCount == 2 || lineCount == 3 || lineCount == 4 || lineCount == 5)
				{
					for (int j = 1; j < lastIndex; j++)
					{
						if (line.charAt(j) == ' ' && line.charAt(j+1) != ' ')
						{
							idx = j;
							break;
						}
					}
					value = line.substring(idx + 1, numberEnd);

					// parseInt limits each kB value to int range; the 1024L factor makes the
					// product a long.
					result[slot++] = Integer.parseInt(value)*1024L;
				}
			}
			reader.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}



	/**
	 * Running tasks as a truncated percentage of the app count: 12 running out of 40 gives 0.3
	 * times 100, which is 30. It uses the static taskViewLevel and safeMode from the last
	 * onUpdate, and any exception yields 0.
	 */
	private static int getTaskAppUsage(Context context) {
		Logger.trace("WidgetProvider12", "STM", "getTaskAppInfo()");
		int progressValue = 0;
		try {
			int infoTaskCount = TaskInfoProvider.getAppCount(context);
			int infoRunningTaskCount = TaskInfoProvider.getTaskCount(context, taskViewLevel, safeMode);
			
			progressValue = (int) (((double) infoRunningTaskCount / infoTaskCount) * 100);				
			
			Logger.trace("WidgetProvider12", "STM", "getTaskAppInfo() taskCount, appCount, progress : " 
					+ infoRunningTaskCount + ":"
					+ infoTaskCount + ":"
					+ progressValue
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressValue;
	}

	/**
	 * 내부 메모리의 기본 정보를 구한다.
	 * 
	 * @return long 내부 메모리 총 크기
	 */
	public static long getInternalMemorySize() {
		Logger.trace("WidgetProvider12", "STM", "getInternalMemorySize()");
		// 내부 메모리 총 크기
		long ret = -1L;

		File dataDirectory = Environment.getDataDirectory();
		StatFs stat = null;
		String dataPath = null;
		if (dataDirectory != null) {
			dataPath = dataDirectory.getPath();
			stat = new StatFs(dataPath);
			long blockSize = stat.getBlockSize();
			long count = stat.getBlockCount();
			// Total size in bytes is block size times block count; -1 is kept when the data
			// directory is null.
			long totalSize = blockSize * count;
			ret = totalSize;
		}
		return ret;
	}

	/**
	 * 내부 메모리의 이용 가능 한 공간 값을 구한다.
	 * 
	 * @return long 사용 가능한 공간 크기
	 */
	public static long getInternalAvailableSize() {
		Logger.trace("WidgetProvider12", "STM", "getInternalMemoryAvailableSize()");
		// 이용 가능 크기
		long ret = -1L;
		long availableSize = 0L;

		File dataDirectory = Environment.getDataDirectory();
		StatFs stat = null;
		String dataPath = null;
		if (dataDirectory != null) {
			dataPath = dataDirectory.getPath();
			stat = new StatFs(dataPath);
			long blockSize = stat.getBlockSize();
			// Counts only the blocks available to apps, so the used share computed by the caller
			// includes any reserved blocks.
			long availableBlocks = stat.getAvailableBlocks();
			availableSize = blockSize * availableBlocks;
			ret = availableSize;
		}
		return ret;
	}	
	
	private static int getMemoryUsage() {
		Logger.trace("WidgetProvider12", "STM", "getMemoryInfo()");		
		int progress = 0; 
		try {	
			long[] infoRam = readRamInfo();
			long infoTotalRam = infoRam[0];
			long infoRealUsedRam;

			// Used memory is MemTotal minus MemFree, Buffers and Cached (entries 1, 3 and 4; entry 2,
			// MemAvailable, already counts them). For example, 2048 MB minus 512 MB gives 1536 MB,
			// which is 75%.
			infoRealUsedRam = infoTotalRam - (infoRam[1] + infoRam[3] + infoRam[4]);

			// The result is truncated, so 75.9% becomes 75; a zero total produces NaN, which casts
			// to 0.
			progress = (int) (((double) infoRealUsedRam / (double) infoTotalRam) * 100);
			
			Logger.trace("WidgetProvider12", "STM", "getMemoryInfo() infoTotalRam, infoRealUsedRam, progress : " 
					+ infoTotalRam + ":"
					+ infoRealUsedRam + ":"
					+ progress
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;

	}


	private static int getCpuUsage() {
		Logger.trace("WidgetProvider12", "STM", "getCpuInfo()");
		
		int progress = 0;
		try {
			double[] info = calculateCpuUsage(); 
			// Only the first share is shown, truncated, and any parse failure from /proc/stat ends
			// up here and gives 0.
			progress = (int)info[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
	}

	/**
	 * Reads the stored fill rate instead of querying the battery; returns 0 when the key is
	 * absent.
	 */
	private static int getBatteryLevel(Context context) {
		Logger.trace("WidgetProvider12", "STM", "getBatteryInfo()");
		int level = 0;
		
		try {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			if (preference != null) {
				level = preference.getInt("PREFERENCE_BATT_CURRENT_FILLRATE", 0);	
			} 
		} catch (Exception e) {
			
		}
		
		return level;
	}

	private static int getInternalStorageUsage() {
		Logger.trace("WidgetProvider12", "STM", "getInternalStorageInfo()");
	
		
		int progress = 0;
					
		try {
			long infoStorageInternalTotal = 0L;
			long infoStorageInternalAvailable = 0L;
			try {
				infoStorageInternalTotal = getInternalMemorySize();	
			} catch (NumberFormatException e) {
				e.printStackTrace();	
			}
			try {
				infoStorageInternalAvailable = getInternalAvailableSize();
			} catch (NumberFormatException e) {
				e.printStackTrace();	
			}			
			// For a 16 GB total with 4 GB available, 12 divided by 16 times 100 gives 75.
			double infoStorageInternalPct = (double) (infoStorageInternalTotal - infoStorageInternalAvailable) / infoStorageInternalTotal * 100.0;
			
			progress = (int)infoStorageInternalPct;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
		
	}
}
