/*
 * Started service that redraws through WidgetProvider04.updateViews each time it is started.
 * onStart logs the time of day and then calls the provider with the context from configure, or the
 * application context when none was given. With onBind returning null, the service can be started
 * but never bound.
 */
package com.evlavan.SmartTaskManager.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evlavan.SmartTaskManager.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WidgetUpdateService04 extends Service {

    private static int[] appWidgetIds ;
    private static Context mContext ;
 
    /**
     * Stores the context that onStart passes on. A start before this call in the process passes
     * the application context.
     */
    public static void configure(Context context, int[] appWidgetIds) {
        WidgetUpdateService04.mContext = context;
        WidgetUpdateService04.appWidgetIds = appWidgetIds;
    }
 
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		DateFormat formatter = new SimpleDateFormat("HHmm", Locale.KOREA);

		Calendar calendar = Calendar.getInstance();

		String currtime = formatter.format(calendar.getTime());

		// The parsed HHmm value serves only the log, and leading zeros vanish, so 06:45 prints as
		// 645.
		int currentTimeNum = Integer.parseInt(currtime);

		Logger.trace("WidgetUpdateService04", "STM", "Onstart: " + currentTimeNum
				+ " ... " + timeFormat.format(new Date()));

		if (mContext == null) mContext = getApplicationContext();
		WidgetProvider04.updateViews(mContext);
	}// end 'onStart(Intent,int)'
	
}
