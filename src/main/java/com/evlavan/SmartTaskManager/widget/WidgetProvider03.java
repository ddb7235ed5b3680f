/*
 * Drives a home-screen widget that shows the size and free space of the data partition and of
 * external storage. System broadcasts arrive at onReceive. It routes them to onUpdate, onDeleted,
 * onEnabled or onDisabled, or, on a custom reload action, rebuilds the views at once through
 * updateViews. onUpdate hands the widget ids to WidgetUpdateService03, schedules that service on a
 * repeating alarm through startUpdate, and sends an analytics screen view no more than once a day.
 * The static appWidgetManager and appContext fields carry state between these instance callbacks
 * and the static helpers.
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
import com.evlavan.SmartTaskManager.util.Logger;
import com.evlavan.SmartTaskManager.util.SizeFormatter;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider03 extends AppWidgetProvider {

	/**
	 * Shared by onUpdate, which stores the manager it is given, and the static updateViews, which
	 * falls back to AppWidgetManager.getInstance while this is still null.
	 */
	private static AppWidgetManager appWidgetManager;
	/**
	 * Set on every onReceive, onUpdate and updateViews. getExternalStorageInfo reads it.
	 */
	static Context appContext = null;

	/*
	 * 데이터 파티션 용량
	 */
	public static long getDataTotalSize() {
		// -1 is returned when no StatFs could be built, so callers see a negative size rather than
		// zero.
		long total = -1;

		File dataDirectory = Environment.getDataDirectory();
		StatFs dataStatFs = null;
		if (dataDirectory != null) {
			dataStatFs = new StatFs(dataDirectory.getPath());
		}
		if (dataStatFs != null) {
			long dataBlockSize = dataStatFs.getBlockSize();
			long dataTotalBlocks = dataStatFs.getBlockCount();
			// Both factors are held in long variables before the multiply, so large partitions
			// don't overflow int: 1,000,000 blocks of 4,096 bytes give 4,096,000,000 bytes.
			total = dataTotalBlocks * dataBlockSize;
		}
		return total;
	}

	/*
	 * 데이터 파티션 가용 용량
	 */
	public static long getDataAvailableSize() {
		long available = -1;

		File dataDirectory = Environment.getDataDirectory();
		StatFs dataStatFs = null;
		if (dataDirectory != null) {
			dataStatFs = new StatFs(dataDirectory.getPath());
		}

		if (dataStatFs != null) {
			long dataBlockSize = dataStatFs.getBlockSize();
			// Counts only the blocks available to applications, where getDataTotalSize counts all
			// blocks; the same -1 sentinel applies.
			long dataAvailableBlocks = dataStatFs.getAvailableBlocks();
			available = dataAvailableBlocks * dataBlockSize;
		}
		return available;
	}

	/**
	 * Returns {total, available} in bytes for the path from SizeFormatter.getExternalPath, or null
	 * when the storage state is neither mounted nor mounted read-only. appContext must already be
	 * set, which updateViews does before calling this.
	 */
	private static long[] getExternalStorageInfo() {
		String state = Environment.getExternalStorageState();
		File sdCardDir = new File(SizeFormatter.getExternalPath(appContext));
		Logger.debug("WidgetProvider03", "STM", "getExternalStorageInfo() state : " + state);
		long[] info = null;
		// Read-only media still report sizes, so both mounted states are measured.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state)) {
			Logger.debug("WidgetProvider03", "STM", "getExternalStorageInfo() getExternalStorageDirectory : " + sdCardDir);
			info = getStorageInfo(sdCardDir);
		}
		return info;
	}

	/**
	 * Returns a two-element array, total bytes then available bytes, or null for a null path or
	 * when StatFs or its getters throw; callers must handle null.
	 */
	private static long[] getStorageInfo(File path) {
		if (path != null) {
			try {
				StatFs stat = new StatFs(path.getAbsolutePath());
				long blockSize = stat.getBlockSize();
				long[] info = new long[] { stat.getBlockCount() * blockSize, stat.getAvailableBlocks() * blockSize };
				Logger.debug("WidgetProvider03", "STM", "getStorageInfo() info[0] : " + info[0]);
				Logger.debug("WidgetProvider03", "STM", "getStorageInfo() info[1] : " + info[1]);
				return info;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/*
	 * AppWidgetProvider
	 */
	@Override
	public void onDisabled(Context context) {
		Logger.debug("WidgetProvider03", "STM", "AppWidgetProvider onDisabled");
		// Both onDisabled and onEnabled set TaskList to the enabled state, so removing the last
		// instance leaves it enabled as well; DONT_KILL_APP keeps the running process alive across
		// the change.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context) {
		Logger.debug("WidgetProvider03", "STM", "AppWidgetProvider onEnabled");
		context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info("WidgetProvider03", "STM", "onReceive()");
		// Stored first so getExternalStorageInfo has a context on every branch below, including
		// the reload branch.
		appContext = context;

		// The intent must carry an action, since equals is called on it directly.
		String action = intent.getAction();
		// The custom reload action rebuilds the views without going through onUpdate, so no alarm
		// is rescheduled and no analytics are sent.
		if (action.equals("CLICK_RELOAD")) {
			Logger.info("WidgetProvider03", "STM", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			updateViews(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Logger.info("WidgetProvider03", "STM", "ACTION_APPWIDGET_UPDATE");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// Missing extras or an empty id array are ignored, and onUpdate is not called.
				if ( (appWidgetIds != null) && (appWidgetIds.length > 0) ) {
					this.onUpdate(context, AppWidgetManager.getInstance(context),appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Logger.info("WidgetProvider03", "STM", "ACTION_APPWIDGET_DELETED");
			// The extras must be present here; an absent id reads as INVALID_APPWIDGET_ID and
			// nothing is deleted.
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			Logger.info("WidgetProvider03", "STM", "ACTION_APPWIDGET_ENABLED");
			this.onEnabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			Logger.info("WidgetProvider03", "STM", "ACTION_APPWIDGET_DISABLED");
			this.onDisabled(context);
		} else {
			// Any other action goes to the base class's default dispatch.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.debug("WidgetProvider03", "STM", "onUpdate()");
		appContext = context;

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Logger.info("WidgetProvider03", "STM", "onUpdate");
		// A null id array falls back to every current instance of this provider.
		if (appWidgetIds == null)
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider03.class));
		if (appWidgetIds == null) {
			Logger.info("WidgetProvider03", "STM", "onUpdate appwidgetIds is null");
			return;
		}

		// Assigns the static field, so updateViews can use this manager later.
		this.appWidgetManager = appWidgetManager;
		// The service receives the ids before the alarm that starts it is set.
		WidgetUpdateService03.configure(context, appWidgetIds);
		startUpdate(context, appWidgetIds);

		// GoogleAnalytics Data Tracking
		SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		long preferenceWidget03StatSendDate = globalPreferences.getLong("PREFERENCE_WIDGET03_STAT_SEND_DATE", 0);
		long currentTime = System.currentTimeMillis();
		Logger.debug("WidgetProvider03", "STM", "onUpdate() - preferenceWidget03StatSendDate : " + preferenceWidget03StatSendDate);
		// Analytics are sent at most once a day. The default of 0 means the first update always
		// sends.
		if (currentTime > (preferenceWidget03StatSendDate + DateUtils.DAY_IN_MILLIS)) {
			try {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
				Tracker tracker = analytics.newTracker(R.xml.analytics_config);

				Logger.debug("WidgetProvider03", "STM", "onUpdate()STM#WidgetProvider03");
				tracker.setScreenName("STM#WidgetProvider03");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());

				Logger.debug("WidgetProvider03", "STM", "onUpdate() - currentTime : " + currentTime);
				SharedPreferences.Editor editor = globalPreferences.edit();
				editor.putLong("PREFERENCE_WIDGET03_STAT_SEND_DATE", currentTime);
				// commit writes synchronously; if a send call throws, the stamp is not saved and
				// the next update tries again.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void startUpdate(Context context, int[] appWidgetId) {
		Logger.info("WidgetProvider03", "STM", "StartUpdate()");
		Intent intent = new Intent(context, WidgetUpdateService03.class);
		// Request code 0, no flags and the same intent give a matching PendingIntent on each call,
		// so AlarmManager replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		if (pendingIntent == null) {
			Logger.info("WidgetProvider03", "STM", "pendingIntent is null");
		} else {
			Logger.info("WidgetProvider03", "STM", "pendingIntent is not null");
		}
		Calendar calendarNow = Calendar.getInstance();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String preferenceWidgetRefreshTime = globalPreferences.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		Logger.info("WidgetProvider03", "STM", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);
		// The preference is stored as a string; the default 600000 ms is a 10-minute interval, and
		// a non-numeric value throws NumberFormatException out of this method.
		int preferenceUpdateTimeMillis = Integer.parseInt(preferenceWidgetRefreshTime);
		// RTC fires on wall-clock time and doesn't wake a sleeping device; the first run is due
		// immediately.
		alarmManager.setRepeating(AlarmManager.RTC, calendarNow.getTimeInMillis(), preferenceUpdateTimeMillis, pendingIntent);
	}

	/**
	 * Rebuilds the whole layout and pushes it to every instance. If onUpdate has not yet set
	 * appWidgetManager, it is taken from the context.
	 */
	public static void updateViews(Context context) {
		appContext = context;
		try {
			Logger.info("WidgetProvider03", "STM", "xmlViewParser()");

			NumberFormat numberFormat = NumberFormat.getNumberInstance();

			DateFormat cacheTimeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

			Intent launchIntent = new Intent();
			launchIntent.putExtra("fromReach", "WIDGET");
			launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			launchIntent.setComponent(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"));
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent; the
			// same launch intent is bound to the root layout and every text view, so a tap
			// anywhere opens TaskList.
			PendingIntent launchPendingIntent = PendingIntent.getActivity(context,0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout03);
			ComponentName widgetProvider = new ComponentName(context, WidgetProvider03.class);

			remoteViews.setOnClickPendingIntent(R.id.LinearLayout01, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_03, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_04, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_05, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_06, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_07, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_08, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_09, launchPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textview_10, launchPendingIntent);

			// A figure that fails to format stays an empty string, so the rebuilt layout shows
			// blank text for it.
			String dataTotalSize = "";
			String dataAvailSize = "";
			String externalTotalSize = "";
			String externalAvailSize = "";

			// 데이터 파티션 용량
			try {
				dataTotalSize = SizeFormatter.format(context, getDataTotalSize());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// 데이터 파티션 가용 용량
			try {
				dataAvailSize = SizeFormatter.format(context, getDataAvailableSize());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// External SDCard 용량
			try {
				// A null result from getExternalStorageInfo throws on indexing. The catch leaves
				// both external fields empty.
				long[] sdCardInfo = getExternalStorageInfo();
				// A null from getExternalStorageInfo or an array shorter than two throws here,
				// skipping both format calls.
				long sdCardTotal = sdCardInfo[0];
				long sdCardAvail = sdCardInfo[1];
				externalTotalSize = SizeFormatter.format(context, sdCardTotal);
				externalAvailSize = SizeFormatter.format(context, sdCardAvail);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// color2 tints the odd-numbered views, which get no text in this method; color3 tints
			// the even-numbered views that receive the four sizes.
			int preferenceWidgetColor2 = globalPreferences.getInt("PREFERENCE_WIDGET_COLOR2", -1);
			int preferenceWidgetColor3 = globalPreferences.getInt("PREFERENCE_WIDGET_COLOR3", -2039584);
			Logger.debug("WidgetProvider03", "STM", "color2 : " + preferenceWidgetColor2);
			Logger.debug("WidgetProvider03", "STM", "color3 : " + preferenceWidgetColor3);

			remoteViews.setTextColor(R.id.widget_textview_03, preferenceWidgetColor2);
			remoteViews.setTextColor(R.id.widget_textview_05, preferenceWidgetColor2);
			remoteViews.setTextColor(R.id.widget_textview_07, preferenceWidgetColor2);
			remoteViews.setTextColor(R.id.widget_textview_09, preferenceWidgetColor2);

			remoteViews.setTextColor(R.id.widget_textview_04, preferenceWidgetColor3);
			remoteViews.setTextColor(R.id.widget_textview_06, preferenceWidgetColor3);
			remoteViews.setTextColor(R.id.widget_textview_08, preferenceWidgetColor3);
			remoteViews.setTextColor(R.id.widget_textview_10, preferenceWidgetColor3);

			// Pairs: 04 data total, 06 data available, 08 external total, 10 external available.
			remoteViews.setTextViewText(R.id.widget_textview_04, dataTotalSize);
			remoteViews.setTextViewText(R.id.widget_textview_06, dataAvailSize);
			remoteViews.setTextViewText(R.id.widget_textview_08, externalTotalSize);
			remoteViews.setTextViewText(R.id.widget_textview_10, externalAvailSize);

			if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
			// Updating by ComponentName applies the same views to every instance of this provider.
			appWidgetManager.updateAppWidget(widgetProvider, remoteViews);

		} catch (NullPointerException e) {
			// A NullPointerException anywhere above abandons the update, leaving the previous
			// views on screen.
			e.printStackTrace();
		}
	}
}
