/*
 * Service that redraws the 12 widget on each start request: onStart logs the time, then calls
 * WidgetProvider12.updateWidgetViews with a context held in a static field. That field is shared
 * by every instance in the process and may be set ahead of time through setContextAndWidgetIds.
 */
package com.evlavan.SmartTaskManager.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evlavan.SmartTaskManager.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetUpdateService12 extends Service {
	private static Context context;
	private static int[] appWidgetIds;
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM,
			Locale.getDefault());

	/**
	 * Stores the context that every later onStart passes to WidgetProvider12. If it never ran in
	 * the process, the application context is passed on.
	 */
	public static void setContextAndWidgetIds(Context cxt, int[] widgetIds) {
		Logger.log("WidgetUpdateService12", "STM", "regAppWidgetIds()");
		context = cxt;
		appWidgetIds = widgetIds;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused by returning null, so the log line marks only an attempted bind.
		Logger.log("WidgetUpdateService12", "STM", "onBind()");
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Parsing the HHmm string to an int removes leading zeros, so 00:30 appears as 30.
		Logger.log("WidgetUpdateService12", "STM",
				"Onstart: " + Integer.parseInt(new SimpleDateFormat("HHmm", Locale.KOREA).format(new Date())) 
				+ " ... " + timeFormat.format(new Date()));
		// Once filled here, the application context stays in the static field and is reused by
		// later starts.
		if (context == null) context = getApplicationContext();
		WidgetProvider12.updateWidgetViews(context);
	}

}
