/*
 * On any broadcast delivered to it, starts AutokillService, which does all its work in its own
 * onCreate.
 */
package com.evlavan.SmartTaskManager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.SmartTaskManager.util.Logger;

public class AutokillAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Logger.debug("AutokillAlarmReceiver", "STM", "############################### AutokillAlarmReceiver - onReceive");
		
		try{
		
			Intent startIntent = new Intent(context, AutokillService.class);
			// startService failures are caught, printed and dropped, so the receiver never throws
			// back to the system.
			context.startService(startIntent);
					
			Logger.debug("AutokillAlarmReceiver", "STM", "############################### AutokillService.class call");		
		
		}catch(Exception e){
				e.printStackTrace();
		}
	}
}
