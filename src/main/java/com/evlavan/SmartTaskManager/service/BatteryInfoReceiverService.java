/*
 * Polls the sticky battery broadcast every five minutes on a background thread, turns its extras
 * into display strings held in fields, and keeps a few readings in the default shared preferences.
 * Each pass runs loadSavedBatteryInfo and then getBatteryInfo. getBatteryInfo saves changes in
 * plug kind and level, and when the level differs from the stored one it calls updateWidget, which
 * writes widget keys and starts WidgetUpdateService12. The polling thread writes the fields, and
 * the volatile running flag, cleared in onDestroy, ends the loop after its current sleep.
 */
package com.evlavan.SmartTaskManager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.AppTextUtils;
import com.evlavan.SmartTaskManager.util.Logger;
import com.evlavan.SmartTaskManager.widget.WidgetUpdateService12;

import java.text.NumberFormat;

public class BatteryInfoReceiverService extends Service
{
	/**
	 * The polling thread reads this flag and onDestroy clears it on the main thread; volatile
	 * makes the cleared value visible to the loop. The loop checks it only after each five-minute
	 * sleep, so the thread can outlive the service by up to that long.
	 */
	private volatile boolean running = true;
	
	Context context;
	SharedPreferences prefs;
	NumberFormat numberFormat;
	
	String batteryLevelText = "NA";
	String temperatureCelsius = "NA";
	String temperatureFahrenheit = "NA";
	String healthText = "NA";
	String statusText = "NA";
	int statusCode = 0;
	String technology = "NA";
	String voltage = "NA";
	/**
	 * Snapshot of the values stored by savePluggedInfo, refreshed by loadSavedBatteryInfo at the
	 * start of every pass.
	 */
	String prefBattSavePlugged;
	String prefBattSavePluggedKind;
	int prefBattSaveFillrate;
	long prefBattSaveTime;
	/**
	 * The level stored before this pass. getBatteryInfo compares it with the new level twice and
	 * never updates it after saving, so both comparisons see the same old value.
	 */
	int prefBattCurrentFillrate;
	private int batteryLevel = 0;
	private String pluggedKind = "";
	
	int pendingCount = 0;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Logger.info("BatteryInfoReceiverService", "STM", "onCreate()");
		super.onCreate();
		
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		numberFormat = NumberFormat.getNumberInstance();
	}

	@Override
	public void onDestroy()
	{
		running = false;
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		Logger.info("BatteryInfoReceiverService", "STM", "onStart()");
		super.onStart(intent, startId);
		
		// Each onStart call launches another polling thread, and every such thread loops on the
		// same running flag.
		new Thread(new Runnable()
		{
			public void run()
			{
				// 서비스가 실행되고 있음.
				while(running)
				{
					// A null receiver registers nothing and only returns the current sticky
					// battery intent, or null if there is none; a null result throws inside the
					// try below and that pass is skipped.
					Intent intent = BatteryInfoReceiverService.this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
					
					try
					{
						if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
						{
							// The saved values must be loaded before getBatteryInfo compares
							// against them.
							loadSavedBatteryInfo();
							getBatteryInfo(intent);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					SystemClock.sleep(300000); // 5분마다 진행
				} // end of while
			}
		}).start();
	}
	
	/**
	 * Copies the five stored battery keys into fields; the defaults cover a first run: an empty
	 * plug kind, zero levels, and the current time as the save time.
	 */
	private void loadSavedBatteryInfo()
	{
		prefBattSavePlugged 		= prefs.getString("PREFERENCE_BATT_SAVE_PLUGGED", "");
		prefBattSavePluggedKind 	= prefs.getString("PREFERENCE_BATT_SAVE_PLUGGED_KIND", "");
		prefBattSaveFillrate 		= prefs.getInt("PREFERENCE_BATT_SAVE_FILLRATE", 0);
		prefBattSaveTime 			= prefs.getLong("PREFERENCE_BATT_SAVE_TIME", System.currentTimeMillis());
		prefBattCurrentFillrate 	= prefs.getInt("PREFERENCE_BATT_CURRENT_FILLRATE", 0);
		Logger.info("BatteryInfoReceiverService", "STM", "getSavedBatteryInfo() preferenceBattSavePlugged : " + prefBattSavePlugged);
		Logger.info("BatteryInfoReceiverService", "STM", "getSavedBatteryInfo() preferenceBattSavePluggedKind : " + prefBattSavePluggedKind);
		Logger.info("BatteryInfoReceiverService", "STM", "getSavedBatteryInfo() preferenceBattSaveFillrate : " + prefBattSaveFillrate);
		Logger.info("BatteryInfoReceiverService", "STM", "getSavedBatteryInfo() preferenceBattSaveTime : " + prefBattSaveTime);
		Logger.info("BatteryInfoReceiverService", "STM", "getSavedBatteryInfo() preferenceBattCurrentFillrate : " + prefBattCurrentFillrate);
	}
	
	/**
	 * Stores only the level baseline and leaves the plug snapshot untouched; commit writes
	 * synchronously on the polling thread.
	 */
	private void saveCurrentFillrate(int battFillrate)
	{
		// shared preference
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PREFERENCE_BATT_CURRENT_FILLRATE", battFillrate);
		editor.commit();
	}

	/**
	 * Reads each battery extra into the display fields, each step in its own try, so one failing
	 * extra keeps the earlier results and does not stop the later steps. The preference saves run
	 * before the widget check, yet that check still uses the old level held in
	 * prefBattCurrentFillrate.
	 */
	private void getBatteryInfo(Intent intent)
	{
		Logger.info("BatteryInfoReceiverService", "STM", "getBatteryInfo() intent.getAction() : " + intent.getAction());

		// 저장된 정보를 먼저 읽어옴.
		prefBattSaveFillrate = prefs.getInt("PREFERENCE_BATT_SAVE_FILLRATE", 0);
		prefBattCurrentFillrate = prefs.getInt("PREFERENCE_BATT_CURRENT_FILLRATE", 0);
		// 저장된 정보를 먼저 읽어옴.

		// battery type
		technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		
		// battery voltage
		int voltageInt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		// EXTRA_VOLTAGE is in millivolts: 4123 gives 4.123, and a missing extra (-1) gives -0.001.
		double formatVolt = voltageInt / 1000.000;
		voltage = String.valueOf(formatVolt);
		
		// battery level
		batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		try
		{
			batteryLevelText = batteryLevel + "%";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// battery temperature
		try
		{
			// EXTRA_TEMPERATURE is in tenths of a degree Celsius and the integer division
			// truncates: 287 gives 28℃.
			int temp = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
			temperatureCelsius = numberFormat.format(temp) + "℃";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// battery temperature (apply fahrenheit)
		try
		{
			// The Celsius value is truncated before conversion, so 287 gives 28 * 1.8 + 32 = 82.4℉
			// rather than 83.66.
			double temp = ((intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) * 1.8) + 32;
			temperatureFahrenheit = numberFormat.format(temp) + "℉";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// battery health
		try
		{
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN); 
			// Preset so that health codes not listed below, such as cold, show the unknown text.
			healthText = getString(R.string.text_battery_status_unknown);
			switch (health)
			{
				case BatteryManager.BATTERY_HEALTH_GOOD:
					healthText = getString(R.string.text_battery_status_good);
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					healthText = getString(R.string.text_battery_status_over_heat);
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					healthText = getString(R.string.text_battery_status_dead);
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					healthText = getString(R.string.text_battery_status_over_voltage);
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					healthText = getString(R.string.text_battery_status_failure);
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Cleared first, so a failure before getPluggedKind leaves an empty kind rather than the
		// previous pass's value.
		pluggedKind = "";
		try
		{
			// battery charging
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// These are exact comparisons: only a value equal to the USB or AC constant sets a
			// flag; 0, -1 or any other source leaves both false.
			boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
			boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
			
			// A change in plug kind rewrites the whole snapshot, including the level baseline and
			// the save time, with plugged stored as text, e.g. "2" for USB. Otherwise only a level
			// change is saved.
			pluggedKind = AppTextUtils.getPluggedKind(usbCharge, acCharge);

			// 배터리 상태 변화 되었음.
			if(!prefBattSavePluggedKind.equals(pluggedKind))
				savePluggedInfo(plugged + "", pluggedKind, batteryLevel);
			
			// 잔량 변화 되었음.
			if(prefBattCurrentFillrate != batteryLevel)
				saveCurrentFillrate(batteryLevel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// 잔량 변화 되었음.
			Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() preferenceBattCurrentFillrate : " + prefBattCurrentFillrate);
			Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() batteryFillRate : " + batteryLevel);
			// The old level is still in prefBattCurrentFillrate, so a level change reaches
			// updateWidget even though the new level is already stored.
			if(prefBattCurrentFillrate != batteryLevel)
				updateWidget(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// 배터리 상태
			statusCode = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			Logger.info("BatteryInfoReceiverService", "STM", "getBatteryInfo() infoBattStatusCode : " + statusCode);

			// Preset so that BATTERY_STATUS_UNKNOWN and any code not listed keep the unknown text.
			statusText = getString(R.string.text_battery_status_unknown);
			switch (statusCode)
			{
				case BatteryManager.BATTERY_STATUS_CHARGING:
					statusText = getString(R.string.text_battery_status_charging);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					statusText = getString(R.string.text_battery_status_discharging);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					statusText = getString(R.string.text_battery_status_not_charging);
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					statusText = getString(R.string.text_battery_status_full);
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the plug snapshot and resets the level baseline in one commit: the saved and current
	 * fill rates both become battFillrate, and the save time is now.
	 */
	private void savePluggedInfo(String plugged, String pluggedKind, int battFillrate)
	{
		// shared preference
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PREFERENCE_BATT_SAVE_PLUGGED", plugged + "");
		editor.putString("PREFERENCE_BATT_SAVE_PLUGGED_KIND", pluggedKind);
		editor.putInt("PREFERENCE_BATT_SAVE_FILLRATE", battFillrate);
		editor.putLong("PREFERENCE_BATT_SAVE_TIME", System.currentTimeMillis());
		editor.putInt("PREFERENCE_BATT_CURRENT_FILLRATE", battFillrate);
		editor.commit();
	}
	
	/**
	 * Compares the intent's level and status with the previous ones, and on any difference commits
	 * the widget keys and then starts WidgetUpdateService12. commit is synchronous, so the keys
	 * are written before the service starts.
	 */
	private void updateWidget(Intent intent)
	{
		// APPWIDGET
		Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() 메쏘드 진짜 호출 됨 ---------------------------------------- ");

		try {
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

			if (defaultPrefs != null) {

				int prevLevel = 0;
				int prevStatus = 0;
				// When the extras are missing, scale defaults to 100 and level to 0, unlike the -1
				// level default in getBatteryInfo.
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int currentStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

				// getBatteryInfo has just saved the current level under PREFERENCE_BATT_CURRENT_FILLRATE,
				// so the previous level is the value it read before that save.
				prevLevel = prefBattCurrentFillrate;
				prevStatus = defaultPrefs.getInt("BATWIDG_CHARGING", -1);

				Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() prevLevel:" + prevLevel);
				Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() prevStatus:" + prevStatus);
				Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() currentLevel:" + currentLevel);
				Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() currentStatus:" + currentStatus);

				// Both stay "n/a" if formatting fails, since the catch below is empty.
				String currentTemp = "n/a", currentTempF = "n/a";

				try {
					NumberFormat numberFormat = NumberFormat.getNumberInstance();
					// The current reading, truncated to whole degrees as in getBatteryInfo, is stored as
					// the previous temperature.
					currentTemp = numberFormat.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) + "℃";
					currentTempF = numberFormat.format((intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) * 1.8 + 32) + "℉";
				} catch (Exception e) {

				}

				// The -1 status default makes the first run always count as a change.
				if ((prevLevel != currentLevel) || (prevStatus != currentStatus)) {
					// UPDATE up sharedPreferences
					SharedPreferences.Editor editor = defaultPrefs.edit();
					editor.putInt("PREFERENCE_BATT_CURRENT_FILLRATE", currentLevel);
					editor.putInt("BATWIDG_CHARGING", currentStatus);
					// The previous values sit beside the current ones: a drop from 80 to 79 stores
					// 79 as the current level and 80 under KEY_PREV_LEVEL.
					editor.putInt("KEY_PREV_LEVEL", prevLevel);
					editor.putInt("KEY_PREV_STATUS", prevStatus);
					editor.putString("KEY_PREV_TEMP", currentTemp);
					editor.putString("KEY_PREV_TEMPF", currentTempF);
					editor.putInt("KEY_SCALE", scale);
					editor.commit();

					try {
						Intent widgetUpdateIntent = new Intent(context, WidgetUpdateService12.class);
						context.startService(widgetUpdateIntent); // context 객체는 BIReceiverService extend로 부터 가지고 왔어요.
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Logger.info("BatteryInfoReceiverService", "STM", "UpdateWidget() Exception");
		}
	}
}
