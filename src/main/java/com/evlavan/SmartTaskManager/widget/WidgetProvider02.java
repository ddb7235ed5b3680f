/*
 * An app widget provider that shows the time of its last refresh, the total RAM and the sum of the
 * next four /proc/meminfo values, and opens TaskList when tapped. onUpdate stores the
 * AppWidgetManager in a static field, configures WidgetUpdateService02, and sets a repeating alarm
 * that starts that service at the interval held in preferences. updateWidget rebuilds the
 * RemoteViews and pushes them through the stored manager. onReceive handles the widget broadcasts
 * by action itself and leaves only other actions to the base class; a CLICK_RELOAD broadcast
 * forces an immediate refresh with a toast. A Google Analytics screen view is sent at most once a
 * day, gated by its own stored timestamp.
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
import com.evlavan.SmartTaskManager.util.SizeFormatter;
import com.evlavan.SmartTaskManager.util.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WidgetProvider02 extends AppWidgetProvider {

	// Attributes
	private static AppWidgetManager appWidgetManager = null;
	
	//
	// STM - Widget Update
	//
	public static void updateWidget(Context context) {
		Logger.info("WidgetProvider02", "STM", "xmlViewParser()");
		
		try {
			// MEDIUM time style in the device locale gives a local clock time without the date.
			DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
			
			// 위젯에서 setOnClickPendingIntent로 설정된 곳이 클릭될 때
			// 하기 PendingIntent가 실행됨 (여기서는 TaskList 실행)
			Intent activityIntent = new Intent();
			// fromReach set to WIDGET marks the launch, so the activity can read where it was
			// opened from.
			activityIntent.putExtra("fromReach", "WIDGET");
			activityIntent.addCategory(Intent.CATEGORY_BROWSABLE); 
			// The tap starts TaskList with action CLICK_RELOAD. As an activity PendingIntent, it
			// is delivered to that activity and not to this provider's onReceive.
			activityIntent.setAction("CLICK_RELOAD");
			// The explicit package and class choose the activity whatever the action is.
			activityIntent.setComponent(new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList")); 
			
			// With request code 0 and FLAG_UPDATE_CURRENT, each refresh reuses one matching
			// PendingIntent and replaces its extras.
			PendingIntent pending = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		
			// 위젯 Update
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout02);
			// Updating by this provider's ComponentName replaces the views of every placed
			// instance of this widget together.
			ComponentName thisWidget = new ComponentName(context, WidgetProvider02.class);
			
			// Every listed view shares the one PendingIntent, so a tap anywhere on them opens
			// TaskList.
			views.setOnClickPendingIntent(R.id.LinearLayout01, pending);
			views.setOnClickPendingIntent(R.id.widget_textview_01, pending);
			views.setOnClickPendingIntent(R.id.widget_textview_02, pending);
			views.setOnClickPendingIntent(R.id.widget_textview_03, pending);
			views.setOnClickPendingIntent(R.id.widget_textview_04, pending);
			views.setOnClickPendingIntent(R.id.widget_textview_05, pending);
			views.setOnClickPendingIntent(R.id.widget_textview_06, pending);
			
			// Task information
			String mRamSize = "";
			String mRamSizeUsed = "";
			// The array holds the first five values of /proc/meminfo in file order. Slots that
			// could not be read are 0.
			float[] memInfo = readMemInfo();
			float mRamTotal = memInfo[0];
			float mRamFree  = memInfo[1];
			float mRamBuffers = memInfo[2];
			float mRamCached = memInfo[3];
			float mRamActive = memInfo[4];
			
			// Formatting
			long ramTotalBytes = (long) ((mRamTotal)*1024);
			try {
				// If formatting throws NumberFormatException, the total text stays empty.
				mRamSize = SizeFormatter.formatSize(context, ramTotalBytes);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// The shown "used" figure is values two to five added together. Here the multiply
			// happens before the cast, so any fraction would be scaled before being truncated.
			long ramUsedBytes = (long) ((mRamFree+mRamBuffers+mRamCached+mRamActive) * 1024);
			try {
				mRamSizeUsed = SizeFormatter.formatSize(context, ramUsedBytes);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			// Text view 02 gets the refresh time, 04 the total and 06 the summed figure.
			views.setTextViewText(R.id.widget_textview_02, "" + df.format(new Date()));
			views.setTextViewText(R.id.widget_textview_04, mRamSize);
			views.setTextViewText(R.id.widget_textview_06, mRamSizeUsed);
			
			// appWidgetManager is set in onUpdate; before that it is taken from the context.
			if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(thisWidget, views);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	//
	// 주기적인 업데이트를 설정하는 함수
	//
	public static void startUpdates(Context context, int[] widgetIds) {
		// Debug
		Logger.info("WidgetProvider02", "STM", "StartUpdate()");
		
		// Flags 0 return the existing matching PendingIntent unchanged. It still equals the
		// earlier one, so setRepeating replaces the alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WidgetUpdateService02.class), 0);
		if (pendingIntent == null)
			Logger.info("WidgetProvider02", "STM", "pendingIntent is null");
		else
			Logger.info("WidgetProvider02", "STM", "pendingIntent is not null");
		
		// 현재시간 가져오기
		Calendar c = Calendar.getInstance() ; 
		 
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// 갱신 주기는 Preference 값 사용 (기본 600000ms)
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// This is the same preference key WidgetProvider01 reads, so both widgets refresh at one
		// interval. The default 600000 ms is ten minutes.
		String preferenceWidgetRefreshTime = settings.getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
		Logger.info("WidgetProvider02", "STM", "preferenceWidgetRefreshTime : " + preferenceWidgetRefreshTime);
		// A value that is not a whole number throws NumberFormatException here, and it is not
		// caught in this method.
		int milli = Integer.parseInt(preferenceWidgetRefreshTime);
		// RTC does not wake the device. The first trigger is now, then one every milli ms.
		am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), milli, pendingIntent);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// UTILITY
	/////////////////////////////////////////////////////////////////////////////////////////
	
	// [Description] meminfo를 읽어서 RAM 정보 읽어오기
	// /proc/meminfo 앞의 5줄 값(kB)을 순서대로 저장
	public static float[] readMemInfo() {
		FileReader fin = null;
		BufferedReader in = null;
		String strMemInfoPath = "/proc/meminfo";
		
		// One slot per parsed line. Slots stay 0 when the file is missing or shorter than five
		// lines.
		float[] memInfo = new float[5];
		
		try {
			fin = new FileReader(strMemInfoPath);
			in  = new BufferedReader(fin);
			
			int startIndex = 0;
			
			String strLine = null;
			int lineCnt = 0;
			while((strLine = in.readLine()) != null) {
				lineCnt++;						// currentLine
				int charCnt = strLine.length(); // lineLength
				// Dropping the last three characters removes the trailing " kB", leaving the
				// number's end.
				int tokenIndex = strLine.length() - 3;
				long foundValue = 0, calculatedValue = 0;
								
				// Only lines one to five are parsed; the rest of the file is read and skipped.
				if(lineCnt == 1 || lineCnt == 2 || lineCnt == 3 || lineCnt == 4 || lineCnt == 5) {
					int cnt = 1;
					while(true) {
						if(cnt >= charCnt-1) break;
						// The loop stops at the first space followed by a non-space. In "MemFree:
						// 123456 kB" that is the space before 1, so startIndex+1 is the first
						// digit.
						if(strLine.charAt(cnt) == ' ' && strLine.charAt(cnt+1) != ' ') {
							// startIndex lives outside the loop, so a line with no such gap reuses
							// the previous line's position.
							startIndex = cnt;
							break;
						}
						cnt ++;
					}
					
					// Values above the int range or with stray characters throw
					// NumberFormatException. That exception reaches the caller, because only IO
					// exceptions are caught below.
					foundValue = Integer.parseInt(strLine.substring(startIndex+1, tokenIndex));
					calculatedValue = foundValue;
					Logger.debug("WidgetProvider02", "STM", "mRam(" + lineCnt + ") :" + calculatedValue);
					
					memInfo[lineCnt-1] = calculatedValue;
				}
			}
			
			in.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return memInfo;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// INTERFACE
	/////////////////////////////////////////////////////////////////////////////////////////

	// This method is called to notify you that the last remaining instance of your App Widget has been deleted.
	@Override
	public void onDisabled(Context context) {
		Logger.debug("WidgetProvider02", "STM", "onDisabled()");
		
		PackageManager pm = context.getPackageManager();
		// onEnabled and onDisabled both put TaskList in the enabled state. DONT_KILL_APP keeps the
		// process running during the change.
		pm.setComponentEnabledSetting(
				new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	// This method is called to notify you that the App Widget has been enabled.
	@Override
	public void onEnabled(Context context) {
		Logger.debug("WidgetProvider02", "STM", "onEnabled()");
		
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName("com.evlavan.SmartTaskManager", "com.evlavan.SmartTaskManager.TaskList"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	// This is called for every broadcast and before each of the above callback methods.
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("WidgetProvider02", "STM", "onReceive()");
		
		String action = intent.getAction();
		
		// CLICK_RELOAD 수신 시
		if(action.equals("CLICK_RELOAD")) {
			Logger.info("WidgetProvider02", "STM", "ACTION_CLICK_RELOAD");
			
			// 현재 데이터 수집 중이라고 Toast로 알려주기
			Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT).show();
			
			// 강제로 Update
			updateWidget(context);
		}
		// Widget 업데이트 (OS)
		else if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) { 
			Logger.info("WidgetProvider02", "STM", "ACTION_APPWIDGET_UPDATE");
			
			Bundle extras = intent.getExtras(); 
			
			if(extras != null) { 
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS); 
				if(appWidgetIds != null && appWidgetIds.length > 0) { 
					// The system update broadcast is handled here with a fresh manager, and
					// updates with no ids are dropped.
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds); 
				} 
			} 
		}
		// Widget 삭제
		else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) { 
			Logger.info("WidgetProvider02", "STM", "ACTION_APPWIDGET_DELETED");
			
			// Only the single-id extra is read, and it is forwarded as a one-element array.
			final int appWidgetId = intent.getExtras().getInt( 
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); 
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) { 
				this.onDeleted(context, new int[] { appWidgetId }); 
			} 
		}
		else if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) { 
			Logger.info("WidgetProvider02", "STM", "ACTION_APPWIDGET_ENABLED");
			
            this.onEnabled(context); 
		} 
		else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) { 
			Logger.info("WidgetProvider02", "STM", "ACTION_APPWIDGET_DISABLED");
			
			this.onDisabled(context); 
		} 
		else {
			// Unmatched actions fall through to the base class's own dispatch.
			super.onReceive(context, intent); 
		}
	}

	// Called to update the App Widget at intervals defined by the updatePeriodMillis attribute in the AppWidgetProviderInfo
	// Widget 업데이트시 호출됨
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.debug("WidgetProvider02", "STM", "onUpdate()");
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		Logger.info("WidgetProvider02", "STM", "onUpdate");
		// When no ids are passed in, every id placed for this provider is used.
		if(appWidgetIds == null)
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider02.class));
		
		if(appWidgetIds == null) {
			Logger.info("WidgetProvider02", "STM", "onUpdate appwidgetIds is null");
		} else {
			// STM - Initialize data
			this.appWidgetManager = appWidgetManager;
			// The service is configured before the alarm is set, since the alarm's first trigger
			// is immediate.
			WidgetUpdateService02.configure(context, appWidgetIds);
			startUpdates(context, appWidgetIds);
			
			// 하루에 한 번 통계 정보 보내기
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			// A key of its own keeps this widget's daily timestamp apart from WidgetProvider01's.
			long preferenceSendDate = preference.getLong("PREFERENCE_WIDGET02_STAT_SEND_DATE", 0);
			long currentTime = System.currentTimeMillis();
			
			Logger.debug("WidgetProvider02", "STM", "onUpdate() - preferenceWidget02StatSendDate : " + preferenceSendDate);

			// At most once a day; the stored default 0 makes the first update always send.
			if(currentTime > preferenceSendDate + DateUtils.DAY_IN_MILLIS) {
				try {
					GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
					Tracker tracker = analytics.newTracker(R.xml.analytics_config);
					
					// WidgetProvider02 정보 보내기
					Logger.debug("WidgetProvider02", "STM", "onUpdate()STM#WidgetProvider02");
					tracker.setScreenName("STM#WidgetProvider02");
					tracker.send(new HitBuilders.ScreenViewBuilder().build());
					
					// Preference에 현재 시간을 입력하기
					Logger.debug("WidgetProvider02", "STM", "onUpdate() - currentTime : " + currentTime);
					// The timestamp is written only after send returns. An exception before it
					// keeps the old value, so the next update retries.
					SharedPreferences.Editor editor = preference.edit();
					editor.putLong("PREFERENCE_WIDGET02_STAT_SEND_DATE", currentTime);
					// commit stores the timestamp synchronously before onUpdate returns.
					editor.commit();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
