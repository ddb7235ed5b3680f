/*
 * Runs on each ten-minute alarm from ServiceChecker; when BatteryInfoReceiverService is not
 * running, it stops it and then starts it again. The running check matches the service by its
 * fully qualified class name string, so that string must follow any rename or move of the class.
 */
package com.evlavan.SmartTaskManager.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.SmartTaskManager.util.AppLaunchUtils;
import com.evlavan.SmartTaskManager.util.Logger;

public class ServiceReceiverChecker extends BroadcastReceiver
{
	Context context;
	
	ActivityManager activityManager;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		Logger.info("ServiceReceiverChecker", "STM", "onReceive()");
		
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// 배터리 정보 조회 서비스
		if(AppLaunchUtils.isServiceRunning(context, "com.evlavan.SmartTaskManager.service.BatteryInfoReceiverService"))
		{
			Logger.info("ServiceReceiverChecker", "STM", "APPRUNCHECKSERVICE LIVE : com.evlavan.SmartTaskManager.service.BatteryInfoReceiverService");
		}
		else
		{
			Logger.info("ServiceReceiverChecker", "STM", "APPRUNCHECKSERVICE UNLIVE : com.evlavan.SmartTaskManager.service.BatteryInfoReceiverService");
			// The start that follows runs onStart in the service, which launches a new five-minute
			// polling thread.
			stopBatteryService(context, 1);
			startBatteryService(context, 1);
		}
	}
	
	private void startBatteryService(Context context, int forcedStartBatteryService)
	{
		Logger.info("ServiceReceiverChecker", "STM", "startService() : " + forcedStartBatteryService);
		// Only the value 1 acts; any other value just logs.
		if(forcedStartBatteryService == 1)
			context.startService(new Intent(context, BatteryInfoReceiverService.class));
	}
	
	private void stopBatteryService(Context context, int forcedStartBatteryService)
	{							
		Logger.info("ServiceReceiverChecker", "STM", "stopService() : " + forcedStartBatteryService);
		if(forcedStartBatteryService == 1)
			context.stopService(new Intent(context, BatteryInfoReceiverService.class));
	}
}
