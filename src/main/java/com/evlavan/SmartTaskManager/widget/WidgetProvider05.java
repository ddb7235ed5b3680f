/*
 * Fills a home-screen widget with the current time, filtered and total task counts, total and free
 * RAM from /proc/meminfo, and free space on the data partition and on external storage. onReceive
 * routes reload clicks and widget broadcasts, and hands update broadcasts to onUpdate. onUpdate
 * stores the AppWidgetManager, reads the view-level and safe-mode preferences, picks the package
 * filter lists and schedules a repeating alarm through startUpdate. It also sends a usage screen
 * view at most once a day. The static fields appContext and widgetManager are shared with
 * updateWidgetViews, which is static and needs no provider instance.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.taskmanager.TaskInfoProvider;
import com.evlavan.SmartTaskManager.util.SizeFormatter;
import com.evlavan.SmartTaskManager.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * App widget provider that shows the time, task counts, RAM and storage figures. The views are
 * pushed through the static widgetManager, which onUpdate sets. If updateWidgetViews runs
 * before that in this process, the manager is taken from the context.
 */
public class WidgetProvider05 extends AppWidgetProvider
{
	static final String TAG = "WidgetProvider05";
	static final String ACTION_CLICK_RELOAD = "CLICK_RELOAD";
	SharedPreferences preferences;
	String viewLevelSetting;
	/**
	 * Parsed from the view-level preference in onUpdate; a non-numeric setting falls back to 300.
	 */
	static int viewLevel;
	boolean safeMode;
	/**
	 * Caret-separated package names and prefixes set in onUpdate; safe mode selects the longer
	 * list.
	 */
	private static String systemPackageFilter;
	private static String userPackageFilter;

	/**
	 * Static because updateWidgetViews has no instance to read it from.
	 */
	private static AppWidgetManager widgetManager;
	/** The context. */
	static Context appContext = null;

	/**
	 * Update widget views.
	 *
	 * @param context
	 *            the context
	 */
	public static void updateWidgetViews(Context context)
	{
		// Both RAM figures are in kB, as /proc/meminfo reports them, until they are converted
		// below.
		float ramMemFree;
		float ramTotal;

		Logger.info(TAG, "STM", "xmlViewParser()");
		// getExternalSdPath reads appContext for getExternalFilesDirs, so it has to be set before
		// the storage figures are gathered.
		appContext = context;

		String dateString=null;

		try
		{
			Intent appIntent = new Intent();
			// The extra tells the launched activity that the widget opened it.
			appIntent.putExtra("fromReach", "WIDGET");
			appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			appIntent.setComponent(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"));

			// Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
			// and only replaces its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout05);
			ComponentName thisWidget = new ComponentName(context, WidgetProvider05.class);

			// These locals shadow the instance fields because a static method cannot reach them.
			// The keys and defaults match the ones onUpdate reads.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String viewLevelSetting = preferences.getString("PREFERENCE_TASK_VIEW_LEVEL", "300");
			Boolean safeMode = preferences.getBoolean("PREFERENCE_TASK_SAFE_MODE", true);

			// The root layout and each text view open the same activity, so a tap anywhere on the
			// widget launches the task list.
			views.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_03, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_04, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_05, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_06, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_07, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_08, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_09, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview_10, pendingIntent);

			// Index 0 is the first line of /proc/meminfo (MemTotal on Linux) and index 1 is the
			// second (MemFree).
			float[] memInfo = readMemInfo();
			ramTotal = memInfo[0];
			ramMemFree = memInfo[1];

			// Uses the medium time style of the default locale, such as "3:07:42 PM" in English.
			dateString=SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault()).format(new Date());
			views.setTextViewText(R.id.widget_textview_04, dateString + "");
			// Shows the filtered count, then the total count, for example "12EA / 40EA".
			views.setTextViewText(R.id.widget_textview_06, TaskInfoProvider.getFilteredTaskCount(appContext, viewLevelSetting, safeMode) + "EA"+" / "+TaskInfoProvider.getTaskCount(appContext) + "EA");

			// Converts kB to bytes: 3,800,000 kB × 1024 = 3,891,200,000 bytes. The cast to long is
			// needed because the result exceeds int range.
			long ramTotalBytes=(long)(ramTotal*1024.0F);
			long ramFreeBytes=(long)(ramMemFree*1024.0F);

			// Empty defaults mean a NumberFormatException from the formatter leaves the text as "
			// / " rather than aborting the update.
			String ramTotalText="";
			String ramFreeText="";

			try {
				ramTotalText=SizeFormatter.formatSize(context, ramTotalBytes);
				ramFreeText=SizeFormatter.formatSize(context, ramFreeBytes);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			views.setTextViewText(R.id.widget_textview_08, ramTotalText+" / "+ramFreeText);

			String dataAvailableText="";
			try {
				dataAvailableText = SizeFormatter.formatSize(context, getDataAvailableBytes());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			String externalAvailableText="";
			try {
				// Only the available bytes (index 1) reach the view. When the card is not mounted,
				// rom is null, indexing it throws, and the broad catch leaves the text empty.
				long[] rom = getExternalStorageInfo();
				SizeFormatter.formatSize(context,rom[0]);
				externalAvailableText =SizeFormatter.formatSize(context,rom[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			views.setTextViewText(R.id.widget_textview_10, dataAvailableText+" / "+externalAvailableText);

			// Covers a call made before onUpdate has stored a manager in this process.
			if (widgetManager == null) widgetManager = AppWidgetManager.getInstance(context);
			// Passing a ComponentName updates every placed instance of this widget at once.
			widgetManager.updateAppWidget(thisWidget, views);

		}
		catch (NullPointerException ne)
		{
			// Only NullPointerException is caught here. Because updateAppWidget is the last step,
			// any null along the way means no views are pushed.
			ne.printStackTrace();
		}
	}

	/**
	 * Start update.
	 *
	 * @param context
	 *            the context
	 * @param appWidgetIds
	 *            the app widget ids
	 */
	public static void startUpdate(Context context, int[] appWidgetIds)
	{

		Logger.info(TAG, "STM", "StartUpdate()");
		// The alarm starts WidgetUpdateService05. With request code 0 and FLAG_UPDATE_CURRENT the
		// same PendingIntent is reused, so each call replaces the earlier alarm instead of adding
		// a second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WidgetUpdateService05.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (pendingIntent == null)
		{
			Logger.info(TAG, "STM", "pendingIntent is null");
		}
		else
		{
			Logger.info(TAG, "STM", "pendingIntent is not null");
		}

		Calendar current = Calendar.getInstance();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
		String preferenceWidgetRefreshTime = defaultPreference.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		Logger.info(TAG, "STM", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);

		// The default 600000 ms is ten minutes. A non-numeric setting throws NumberFormatException
		// out of this method.
		int refresh = Integer.parseInt(preferenceWidgetRefreshTime);

		// RTC uses wall-clock time and does not wake the device. The first trigger is the current
		// time, so the service runs right away and then every refresh milliseconds.
		am.setRepeating(AlarmManager.RTC, current.getTimeInMillis(), refresh, pendingIntent);
	}

	/**
	 * Read mem info.
	 *
	 * @return the float[]
	 */
	public static float[] readMemInfo()
	{
		// Holds the numbers from the first five lines. Missing lines, or an IOException, leave
		// zeros in the remaining slots.
		float[] ram = new float[5];
		int cnt = 0;
		try
		{
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr);
			String inBuffer;

			int startIndex = 0;
			int lastIndex = 0;
			int numberEnd = 0;

			while ((inBuffer = br.readLine()) != null)
			{
				cnt++;

				lastIndex = inBuffer.length() - 1;
				// Cutting three characters drops the trailing " kB". For "MemTotal:    3800000
				// kB", the substring between the last leading space and that cut is "3800000".
				numberEnd = inBuffer.length() - 3;

				if (cnt == 1 || cnt == 2 || cnt == 3 || cnt == 4 || cnt == 5)
				{
					// j stops before the last character so that charAt(j + 1) stays in range.
					// startIndex ends up at the last space before the first digit.
					for (int j = 1; j < lastIndex; j++)
					{
						if (inBuffer.charAt(j) == ' ' && inBuffer.charAt(j + 1) != ' ')
						{
							startIndex = j;
							break;
						}
					}
					// If no space/non-space pair was found, startIndex keeps the previous line's
					// value. A value above Integer.MAX_VALUE, or a non-numeric field, throws
					// NumberFormatException, which is not caught here.
					long mem = Integer.parseInt(inBuffer.substring(startIndex + 1, numberEnd));
					Logger.debug(TAG, "STM", "mRam(" + cnt + ") :" + mem);
					// Stored in a float, so kB counts above 16,777,216 (2^24) are rounded.
					ram[cnt - 1] = mem;
				}
			}
			// Reached only when reading finishes without an exception.
			br.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ram;
	}

	/**
	 * Gets the storage info.
	 *
	 * @param path
	 *            the path
	 * @return the storage info
	 */
	private static long[] getStorageInfo(File path)
	{
		// Returns {total bytes, available bytes}, or null for a null path or a failing StatFs.
		if (path != null)
		{
			try
			{
				StatFs stat = new StatFs(path.getAbsolutePath());
				long blockSize = stat.getBlockSize();
				// Because blockSize is a long, the products are computed in long. For example,
				// 4096 × 1,000,000 blocks = 4,096,000,000 bytes, which would overflow int.
				long[] info = { stat.getBlockCount() * blockSize, stat.getAvailableBlocks() * blockSize };
				Logger.debug(TAG, "STM", "getStorageInfo() info[0] : " + info[0]);
				Logger.debug(TAG, "STM", "getStorageInfo() info[1] : " + info[1]);
				return info;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Gets the available bytes for data storage
	 *
	 * @return available bytes
	 */
	public static long getDataAvailableBytes() {
		// -1 is returned when there is no data directory.
		long availableBytes = -1;
		File path = Environment.getDataDirectory();
		if (path != null) {
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			availableBytes = stat.getAvailableBlocks() * blockSize;
		}
		return availableBytes;
	}

	/**
	 * Gets the external storage info.
	 *
	 * @return the external storage info
	 */
	private static long[] getExternalStorageInfo()
	{
		String state = Environment.getExternalStorageState();
		// The path is resolved before the state check, so /proc/mounts is read even when nothing
		// is mounted. A null path from getExternalSdPath makes the File constructor throw
		// NullPointerException, which is caught in updateWidgetViews.
		File externalFiles = new File(getExternalSdPath());

		Logger.debug(TAG, "STM", "getExternalStorageInfo() state : " + state);
		// Only the mounted and mounted read-only states are measured. Any other state returns null.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state))
		{
			Logger.debug(TAG, "STM", "getExternalStorageInfo() getExternalStorageDirectory : " + externalFiles);
			return getStorageInfo(externalFiles);
		}
		return null;
	}

	/**
	 * Gets the micro sd card directory.
	 *
	 * @return the micro sd card directory
	 */
	private static String getMicroSdCardDirectory(){
		// Stays null when no line matches or the file cannot be read.
		String realExtSdcardPath = null;
		Logger.debug(TAG, "STM", "getMicroSDCardDirectory()");
		Environment.getExternalStorageDirectory().getAbsolutePath();

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try
		{
			fis = new FileInputStream("/proc/mounts");
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);

			String strLine = null;
			while ((strLine = br.readLine()) != null)
			{
				Log.e("LOG_TAG1", "strLine = " + strLine);
				// Splitting on spaces and commas makes split[1] the mount point and split[3] the
				// first mount option. For "/dev/block/vold/x /mnt/ext vfat rw,nosuid", the result
				// is "/mnt/ext". A line with fewer than four fields would throw
				// ArrayIndexOutOfBoundsException, which is not caught.
				String[] split = strLine.split(" |,");
				// first writable vold-mounted block device
				if (split[0].contains("/dev/block/vold") && split[3].equals("rw"))
				{
					realExtSdcardPath = split[1];
					break;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "getAddtionalExternalStoragePath : " + e.toString());
		}
		catch (IOException e)
		{
			Log.e(TAG, "getAddtionalExternalStoragePath : " + e.toString());
		}
		finally
		{
			try
			{
				// Closed from the outermost reader inward. An IOException from one close skips the
				// closes after it.
				if (br != null) br.close();
				if (isr != null) isr.close();
				if (fis != null) fis.close();
			}
			catch (IOException e)
			{
				Log.e("CYH", "IOException");
			}
		}

		return realExtSdcardPath;
	}

	/**
	 * Gets the external sd path.
	 *
	 * @return the external sd path
	 */
	private static String getExternalSdPath()
	{
		String result = "";
		Logger.debug(TAG, "STM", "getMicroSDCardDirectory2() SD path");
		// This may be null when no writable vold mount was found.
		result = getMicroSdCardDirectory();
		Logger.debug(TAG, "STM", "External SD path: "+ result);

		try
		{
			// Above Jelly Bean MR2 (API 18), this result replaces the one from /proc/mounts. If no external files
			// dir contains "ex", the path falls back to "/storage/extSdCard". When several match,
			// the last one wins. Any exception here, including one from a null entry, makes the
			// result "".
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				String sdCardPath = "";
				// Needs appContext, which onReceive, onUpdate and updateWidgetViews set before
				// this runs.
				File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(appContext, null);
				sdCardPath = "/storage/extSdCard";
				for (int i = 0; i < externalFilesDirs.length; i++)
				{
					Logger.debug(TAG, "STM", "External SD path3: "+ externalFilesDirs[i]);

					// The whole path is lowercased before the match, so "ex" matches in any case
					// anywhere in the path.
					if (externalFilesDirs[i].toString().toLowerCase().contains("ex"))	sdCardPath = externalFilesDirs[i].toString();
				}
				result = sdCardPath;
			}
		}
		catch (Exception e){
			e.printStackTrace();
			result = "";
		}
		Logger.debug(TAG, "STM", "External SD path realExtSdcardPath: "+ result);

		return result;
	}

	@Override
	public void onDisabled(Context context)
	{
		Logger.debug(TAG, "STM", "AppWidgetProvider onDisabled");
		// Disabling the last widget leaves the task list activity enabled, the same state
		// onEnabled sets. DONT_KILL_APP keeps the running process alive.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context)
	{
		Logger.debug(TAG, "STM", "AppWidgetProvider onEnabled");
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.info(TAG, "STM", "onReceive()");
		// Refreshed on every broadcast so the static helpers have a current context.
		appContext = context;

		String action = intent.getAction();

		// A broadcast with no action would throw NullPointerException here.
		if (action.equals(ACTION_CLICK_RELOAD))
		{
			// update task data
			Logger.info(TAG, "STM", "ACTION_CLICK_RELOAD");

			// The toast appears before the update, which runs on the receiver's thread.
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();

			updateWidgetViews(context);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
		{
			Logger.info(TAG, "STM", "ACTION_APPWIDGET_UPDATE");

			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0)
				{
					// Called directly with the ids from the extras. Without extras or ids, nothing
					// is updated.
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			Logger.info(TAG, "STM", "ACTION_APPWIDGET_DELETED");

			// Assumes the intent carries extras. Without them, getExtras() returns null and this
			// line throws.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				this.onDeleted(context, new int[] { appWidgetId });
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action))
		{
			Logger.info(TAG, "STM", "ACTION_APPWIDGET_ENABLED");
			this.onEnabled(context);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action))
		{
			Logger.info(TAG, "STM", "ACTION_APPWIDGET_DISABLED");
			this.onDisabled(context);
		}
		else
		{
			// Other actions are left to the base class dispatch.
			super.onReceive(context, intent);
		}


	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Logger.debug(TAG, "STM", "onUpdate()");

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		appContext = context;

		if (appWidgetIds == null)
		{
			// With no ids supplied, every placed instance of this provider is updated.
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider05.class));
		}

		if (appWidgetIds == null)
		{
			Logger.info(TAG, "STM", "onUpdate appwidgetIds is null");
		}
		else
		{
			// Stored for updateWidgetViews, which reuses this manager instead of fetching one.
			widgetManager = appWidgetManager;

			WidgetUpdateService05.configure(context,appWidgetIds);
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			viewLevelSetting = preferences.getString("PREFERENCE_TASK_VIEW_LEVEL", "300");
			safeMode = preferences.getBoolean("PREFERENCE_TASK_SAFE_MODE", true);

			try
			{
				// A non-numeric preference is logged, and viewLevel falls back to 300, matching
				// the preference default.
				viewLevel = Integer.parseInt(viewLevelSetting);
			}
			catch (NumberFormatException ne)
			{
				ne.printStackTrace();
				viewLevel = 300;
			}

			if (safeMode)
			{
				// Safe mode extends both lists with additional vendor and carrier packages.
				systemPackageFilter = "system^android^com.android.^com.broadcom.^com.svox.pico^com.google."
						+ "^com.nhn.nni^com.htc.^com.sec.^com.samsung.^com.skt.^com.sktelecom.smartcard.SmartcardService^com.pms.sdk.humsonservice"
						+ "^com.enhance.gameservice";

				userPackageFilter = "com.android.browser^com.android.vending^com.android.mms^com.google.android.voicesearch.x"
						+ "^com.google.android.talk^com.google.android.apps.gesturesearch"
						+ "^com.android.email^com.android.ahnmobilesecurity" + "^com.htc.android.footprints^com.htc.newsreader^com.htc.calendar"
						+ "^com.htc.worldclock^com.htc.android.Stock^com.skt.skaf.A000Z00040";
			}
			else
			{
				systemPackageFilter = "system^android^com.android.^com.broadcom.^com.svox.pico^com.google."
						+ "^com.nhn.nni";

				userPackageFilter = "com.android.browser^com.android.vending^com.android.mms^com.google.android.voicesearch.x"
						+ "^com.google.android.talk^com.google.android.apps.gesturesearch"
						+ "^com.android.email^com.android.ahnmobilesecurity";
			}

			startUpdate(context, appWidgetIds);

			// Send usage statistics at most once a day
			SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
			// The default of 0 means no send has been recorded yet.
			long preferenceWidget05StatSendDate = defaultPreference.getLong("PREFERENCE_WIDGET05_STAT_SEND_DATE", 0L);
			long currentTime = System.currentTimeMillis();

			Logger.debug(TAG, "STM", "onUpdate() - preferenceWidget05StatSendDate : " + preferenceWidget05StatSendDate);

			// At most once a day. With the default of 0, the first update always sends.
			if (currentTime > preferenceWidget05StatSendDate + DateUtils.DAY_IN_MILLIS)
			{
				try
				{
					GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
					Tracker tracker = analytics.newTracker(R.xml.analytics_config);

					Logger.debug(TAG, "STM", "onUpdate()STM#WidgetProvider05");
					tracker.setScreenName("STM#WidgetProvider05");

					tracker.send(new HitBuilders.ScreenViewBuilder().build());


					Logger.debug(TAG, "STM", "onUpdate() - currentTime : " + currentTime);
					SharedPreferences.Editor editor = defaultPreference.edit();
					editor.putLong("PREFERENCE_WIDGET05_STAT_SEND_DATE", currentTime);
					// The timestamp is written only after send returns without an exception, so a
					// failed attempt is retried on the next update. commit writes synchronously.
					editor.commit();

				}
				catch (Exception ne)
				{
					ne.printStackTrace();
				}
			}
		}
	}
}
