/*
 * On creation, schedules a repeating wake-up alarm that starts one second later and broadcasts to
 * ServiceReceiverChecker every ten minutes, so that receiver can restart the battery polling
 * service. The service does no other work and cannot be bound.
 */
package com.evlavan.SmartTaskManager.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evlavan.SmartTaskManager.util.Logger;

import java.util.Calendar;

public class ServiceChecker extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		Logger.info("ServiceChecker", "STM", "onBind()");
		return null;
	}
	
	@Override
	public void onCreate()
	{
		Logger.info("ServiceChecker", "STM", "onCreate()");
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		
		// 시작 후 알람 10분마다 받음.
		Intent intentReceiverChecker = new Intent(getBaseContext(), ServiceReceiverChecker.class);
		
		// Request code 0 with no flags yields a matching PendingIntent on every creation, so
		// setRepeating replaces any earlier alarm for it instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intentReceiverChecker, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000L * 60 * 10, pendingIntent);
		// 시작 후 알람 10분마다 받음.
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		Logger.info("ServiceChecker", "STM", "onUnbind()");
		return super.onUnbind(intent);
	}
}
