/*
 * Builds a home-screen widget of up to six favourite-app shortcuts and keeps it refreshed.
 * getFavoritePackageNames reads the most recently registered favourites from the app database.
 * updateWidgetViews turns each favourite into a 50 x 50 icon, a label and a launch intent in one
 * of six slots, and leaves unfilled slots as blank placeholders that open TaskList. onUpdate
 * stores the AppWidgetManager in a static field that updateWidgetViews later reuses, hands the
 * context and ids to WidgetUpdateService08, and schedules a repeating alarm that starts that
 * service. onReceive routes the standard widget broadcasts and a custom CLICK_RELOAD action to
 * these methods.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.TaskList;
import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.util.AppLaunchUtils;
import com.evlavan.SmartTaskManager.util.Logger;

import java.util.Calendar;

public class WidgetProvider08 extends AppWidgetProvider {
	SharedPreferences            preferences;
	/**
	 * Static, and reassigned from the context on every loop pass in updateWidgetViews before it is
	 * used to load labels and icons.
	 */
	static PackageManager packageManager;
	/**
	 * Shared between onUpdate, which stores the manager the system passes in, and the static
	 * updateWidgetViews, which may run without any provider instance.
	 */
	private static AppWidgetManager appWidgetManager;

	/**
	 * Rebuilds the whole widget in one RemoteViews and pushes it through the provider's
	 * ComponentName. Each slot is first reset, then overwritten in order by favourites. With three
	 * favourites, slots 4 to 6 stay blank and open TaskList.
	 */
	public static void updateWidgetViews(Context context) {
		Logger.debug("WidgetProvider08", "STM", "xmlViewParser()");

		PackageInfo packageInfo = null;
		try {
			// Tapping the background or an empty slot opens TaskList. CLEAR_TOP brings an existing
			// TaskList forward instead of stacking another, NEW_TASK is needed because the launch
			// starts outside an activity, and the fromReach extra tags the launch with
			// HOME_WIDGET_08.
			Intent reloadIntent = new Intent(context, TaskList.class);
			reloadIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			reloadIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reloadIntent.putExtra("fromReach", "HOME_WIDGET_08");
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes
			// and replaces its extras each time.
			PendingIntent reloadPendingIntent = PendingIntent
					.getActivity(context, 0, reloadIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout08);

			ComponentName thisWidget = new ComponentName(context,
					WidgetProvider08.class);
			int color = PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFERENCE_WIDGET_COLOR2", Color.WHITE);
			Logger.debug("WidgetProvider08", "STM", "color2 : " + color);
			// Every slot starts with the placeholder background, empty text and the TaskList
			// intent, so a slot without a favourite still reacts to taps.
			remoteViews.setOnClickPendingIntent(R.id.LinearLayout01,
					reloadPendingIntent);

			remoteViews.setOnClickPendingIntent(R.id.widget_icon_01,
					reloadPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_text_01,
					reloadPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_01,
					R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_01, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_icon_02,
					reloadPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_text_02,
					reloadPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_02,
					R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_02, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_icon_03,
					reloadPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_text_03,
					reloadPendingIntent);

			remoteViews.setImageViewResource(R.id.widget_icon_03,
					R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_03, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_icon_04,
					reloadPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_text_04,
					reloadPendingIntent);
			remoteViews.setImageViewResource(R.id.widget_icon_04,
					R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_04, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_icon_05,
					reloadPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_text_05,
					reloadPendingIntent);

			remoteViews.setImageViewResource(R.id.widget_icon_05,
					R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_05, "");

			remoteViews.setOnClickPendingIntent(R.id.widget_icon_06,
					reloadPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_text_06,
					reloadPendingIntent);

			remoteViews.setImageViewResource(R.id.widget_icon_06,
					R.drawable.widget_rank_background);
			remoteViews.setTextViewText(R.id.widget_text_06, "");

			// This is null when the query failed. favoritePackageNames.length then throws, and the handler
			// at the end of the method catches it.
			String[] 		favoritePackageNames 	= getFavoritePackageNames(context);
			String[] 		packageName 	= new String[favoritePackageNames.length];
			Drawable[] 		icon 			= new Drawable[favoritePackageNames.length];
			String[] 		label 			= new String[favoritePackageNames.length];

			Bitmap resizeAppsBitmap = null;
			PendingIntent favoriteAppsIntent = null;
			for (int i = 0; i < favoritePackageNames.length; i++) {

				packageName[i] = favoritePackageNames[i];

				try {
					// Label and icon come from the installed package. If the package is gone,
					// NameNotFoundException gives the fallback label and the app's own icon, so
					// the slot is still drawn.
					packageManager = context.getPackageManager();
					packageInfo = packageManager.getPackageInfo(packageName[i], 0);
					label[i] = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
					icon[i] = packageInfo.applicationInfo.loadIcon(packageManager);
				} catch (PackageManager.NameNotFoundException e1) {
					label[i] = "Unknown application name";
					icon[i] = context.getResources().getDrawable(
							R.drawable.icon);

					e1.printStackTrace();
				}

				String appPackage = packageName[i];
				// The launch intent names the package and the launcher activity found by
				// AppLaunchUtils. NEW_TASK is required to start another app's activity from a
				// widget.
				String launchClassName = AppLaunchUtils.getLaunchActivityName(context, appPackage);

				Intent intent = new Intent();
				intent.setClassName(appPackage, launchClassName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// All slots share request code 0, but each intent names a different component, so
				// their PendingIntents stay distinct.
				favoriteAppsIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// The icon, of any drawable kind (adaptive icons are not bitmaps), is drawn at 50 x 50
				// pixels.
				resizeAppsBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				icon[i].setBounds(0, 0, 50, 50);
				icon[i].draw(new Canvas(resizeAppsBitmap));

				// Index i selects the slot, from 0 for widget_icon_01 and widget_text_01 up to 5
				// for the 06 views. Both the icon and the label then launch the favourite,
				// replacing the TaskList intent set above.
				if (i == 0) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_01,
							resizeAppsBitmap);
					remoteViews.setTextViewText(R.id.widget_text_01, label[i] + "");
					remoteViews.setOnClickPendingIntent(R.id.widget_icon_01,
							favoriteAppsIntent);
					remoteViews.setOnClickPendingIntent(R.id.widget_text_01,
							favoriteAppsIntent);

				}

				if (i == 1) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_02,
							resizeAppsBitmap);
					remoteViews.setTextViewText(R.id.widget_text_02, label[i] + "");
					remoteViews.setOnClickPendingIntent(R.id.widget_icon_02,
							favoriteAppsIntent);
					remoteViews.setOnClickPendingIntent(R.id.widget_text_02,
							favoriteAppsIntent);
				}
				if (i == 2) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_03,
							resizeAppsBitmap);
					remoteViews.setTextViewText(R.id.widget_text_03, label[i] + "");
					remoteViews.setOnClickPendingIntent(R.id.widget_icon_03,
							favoriteAppsIntent);
					remoteViews.setOnClickPendingIntent(R.id.widget_text_03,
							favoriteAppsIntent);
				}
				if (i == 3) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_04,
							resizeAppsBitmap);
					remoteViews.setTextViewText(R.id.widget_text_04, label[i] + "");
					remoteViews.setOnClickPendingIntent(R.id.widget_icon_04,
							favoriteAppsIntent);
					remoteViews.setOnClickPendingIntent(R.id.widget_text_04,
							favoriteAppsIntent);
				}
				if (i == 4) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_05,
							resizeAppsBitmap);
					remoteViews.setTextViewText(R.id.widget_text_05, label[i] + "");
					remoteViews.setOnClickPendingIntent(R.id.widget_icon_05,
							favoriteAppsIntent);
					remoteViews.setOnClickPendingIntent(R.id.widget_text_05,
							favoriteAppsIntent);
				}
				if (i == 5) {
					remoteViews.setImageViewBitmap(R.id.widget_icon_06,
							resizeAppsBitmap);
					remoteViews.setTextViewText(R.id.widget_text_06, label[i] + "");
					remoteViews.setOnClickPendingIntent(R.id.widget_icon_06,
							favoriteAppsIntent);
					remoteViews.setOnClickPendingIntent(R.id.widget_text_06,
							favoriteAppsIntent);
				}

				// The entry is cleared once its slot holds the bitmap, label and intent. The loop
				// stops after index 6, so at most seven of the up to ten favourites are looked up
				// and only the first six are shown.
				packageName[i]  = "";
				icon[i]  		= null;
				label[i]		= "";
				if (i == 6) {
					break;
				}
			}
			// appWidgetManager is set in onUpdate. Before the first onUpdate it is taken from the
			// context.
			if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
			// Updating by ComponentName applies the same views to every placed instance of this
			// widget.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Starts WidgetUpdateService08 now and then every PREFERENCE_WIDGET_REFRESH_TIME milliseconds.
	 * The default of 600000 ms is ten minutes. The PendingIntent has a fixed request code and
	 * FLAG_UPDATE_CURRENT, so calling this again on each onUpdate replaces the existing alarm
	 * instead of adding another.
	 */
	public static void scheduleUpdates(Context context,
			final int[] appWidgetIds) {
		Logger.debug("WidgetProvider08", "STM", "StartUpdate()");
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				new Intent(context, WidgetUpdateService08.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (pendingIntent == null) {
			Logger.info("WidgetProvider08", "STM", "pendingIntent is null");
		} else {
			Logger.info("WidgetProvider08", "STM", "pendingIntent is not null");
		}
		Calendar calendar = Calendar.getInstance();

		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		String preferenceWidgetRefreshTime = PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		Logger.info("WidgetProvider08", "STM", "preferenceWidgetRefreshTime : "
				+ preferenceWidgetRefreshTime);
		// The preference is stored as a string. A value that is not an integer makes parseInt
		// throw NumberFormatException out of this method.
		int refreshTime = Integer.parseInt(preferenceWidgetRefreshTime);

		// RTC uses wall-clock time and does not wake a sleeping device. Starting at the calendar's
		// current time makes the first run immediate.
		alarm.setRepeating(AlarmManager.RTC,
				calendar.getTimeInMillis(), refreshTime, pendingIntent);
	}

	@Override
	public void onDisabled(Context context) {
		// Runs when the last instance of this widget is removed. It sets the named TaskList
		// component to enabled without killing the app.
		Logger.debug("WidgetProvider08", "STM", "onDisabled()");

		Logger.debug("WidgetProvider08", "STM", "AppWidgetProvider onDisabled");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(
				"com.example.SmartTaskManager",
				"com.example.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context) {

		// Runs when the first instance is placed and applies the same enabled setting as
		// onDisabled.
		Logger.debug("WidgetProvider08", "STM", "AppWidgetProvider onEnabled");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(
				"com.example.SmartTaskManager",
				"com.example.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles the standard widget actions here and calls the lifecycle methods directly. Any
		// other action still goes to AppWidgetProvider.onReceive.
		Logger.debug("WidgetProvider08", "STM", "onReceive()");
		String action = intent.getAction();

		// CLICK_RELOAD shows a short toast and rebuilds the views at once, without rescheduling
		// the alarm.
		if (action.equals("CLICK_RELOAD")) {
			Logger.info("WidgetProvider08", "STM", "ACTION_CLICK_RELOAD");
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT)
					.show();
			updateWidgetViews(context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Logger.info("WidgetProvider08", "STM", "ACTION_APPWIDGET_UPDATE");
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// When the ids are missing or empty, onUpdate is skipped, so nothing is scheduled
				// for that broadcast.
				if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Logger.info("WidgetProvider08", "STM", "ACTION_APPWIDGET_DELETED");
			final Bundle extras = intent.getExtras();
			final int appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Only a valid single id is passed on to onDeleted.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			Logger.info("WidgetProvider08", "STM", "ACTION_APPWIDGET_ENABLED");
			// Call my onEnabled code here
			this.onEnabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			Logger.info("WidgetProvider08", "STM", "ACTION_APPWIDGET_DISABLED");
			// Call my onDisabled code here
			this.onDisabled(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// When no ids are given, it falls back to all ids of this provider. Only when that also
		// yields null does it return without scheduling anything.
		Logger.debug("WidgetProvider08", "STM", "onUpdate()");
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							WidgetProvider08.class));
		}
		if (appWidgetIds == null) {
			Logger.info("WidgetProvider08", "STM",
					"onUpdate appwidgetIds is null");
			return;
		} else {
			// The manager is kept in the static field for later updateWidgetViews calls.
			// WidgetUpdateService08 receives the context and ids before scheduleUpdates, so both
			// are set when the immediate first alarm starts the service.
			WidgetProvider08.appWidgetManager = appWidgetManager;
			WidgetUpdateService08.setContextAndWidgetIds(context, appWidgetIds);

			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			scheduleUpdates(context, appWidgetIds);

			   // Send the widget statistic at most once a day
			   SharedPreferences            preferences = PreferenceManager.getDefaultSharedPreferences(context);
			   long preferenceWidget08StatSendDate = preferences.getLong("PREFERENCE_WIDGET08_STAT_SEND_DATE", 0);
		       long currentTime = System.currentTimeMillis();
		       Logger.debug("WidgetProvider08", "STM", "onUpdate() - preferenceWidget08StatSendDate : "+preferenceWidget08StatSendDate);
		       
		       // At most once a day. A stored date of 0 means the first update always sends.
		       if( currentTime > preferenceWidget08StatSendDate + DateUtils.DAY_IN_MILLIS ){
		    	   
		      
				   try{ 
						// Any exception from the tracker or the preference write is caught here,
						// so an analytics failure does not stop onUpdate.
						Tracker tracker  = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_config);
						Logger.debug("WidgetProvider08", "STM", "onUpdate()STM#WidgetProvider08");
						tracker.setScreenName("STM#WidgetProvider08"); 
						tracker.send(new HitBuilders.ScreenViewBuilder().build()); 
				 
						Logger.debug("WidgetProvider08", "STM", "onUpdate() - currentTime : "+currentTime);
						// The send time is stored only after the hit is sent without exception, so
						// a failed send retries on the next onUpdate. For example, a send at time
						// T blocks further sends until an update later than T plus 86400000 ms.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("PREFERENCE_WIDGET08_STAT_SEND_DATE", currentTime);
						editor.commit();
					  
				}catch(Exception ex){
				    	    ex.printStackTrace();
				    }
				   
		   }
		}

	}

	/**
	 * Returns the package names of favourites that are also in TB_APP_LIST, one per package,
	 * newest REG_DATE first, at most ten. An empty result gives a zero-length array. A failure
	 * before the array is allocated returns null, which updateWidgetViews handles as its own
	 * comment describes.
	 */
	public static String[] getFavoritePackageNames(Context context) {
		Logger.debug("WidgetProvider08", "STM", "getFavoritePackNameList()");
		 
		String[] packageNameList = null; 
		Cursor mCursor = null;
		try { 
			
			
			DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
			// max(REG_DATE) per group keeps each package once even if it was marked as a favourite
			// several times. The inner join drops favourites whose package is not in TB_APP_LIST.
			String sql = " select a.PACKAGE_NAME,  max(a.REG_DATE) REG_DATE from TB_FAVORITE_APP_LIST a"
					   + " INNER JOIN TB_APP_LIST b on a.PACKAGE_NAME =  b.PACKAGE_NAME"
					   + " group by a.PACKAGE_NAME"
					   + " order by REG_DATE desc  limit 10 ";
			
			
			Logger.debug("WidgetProvider08", "STM", " getFavoritePackNameList() - sql : "+sql);
			mCursor = mDbHelper.rawQuery("WidgetProvider08", sql, null); 
			Logger.debug("WidgetProvider08", "STM", "BackgroundJob mCursor.getCount() :"+ mCursor.getCount());   
			mCursor.moveToFirst();
			
			// The array is sized from getCount, so the loop fills each index exactly once. For an
			// empty result, isAfterLast is already true and the array stays empty.
			packageNameList =  new String[mCursor.getCount()];  
			int i = 0;
			
			while (mCursor.isAfterLast() == false) { 
				  packageNameList[i] = mCursor.getString(0);
 
				Logger.debug("WidgetProvider08", "STM", "packageName : " + packageNameList[i]);
				mCursor.moveToNext();
				i++;
			} 
			mCursor.close();
			 
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		 
		return packageNameList;
	}
}
