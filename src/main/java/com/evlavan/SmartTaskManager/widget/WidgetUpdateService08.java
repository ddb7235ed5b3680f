/*
 * Service that refreshes the 08 widget whenever it is started: onStart logs the current time, then
 * passes a context to WidgetProvider08.updateWidgetViews. That context is read from a static field
 * shared across the process, set by setContextAndWidgetIds.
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

public class WidgetUpdateService08 extends Service {
	/**
	 * Medium time style in the device's default locale, used here only for the start log.
	 */
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM,
			Locale.getDefault());
	private static Context context;
	private static int[] appWidgetIds;

	/**
	 * Stores the context that onStart hands on. If this never ran in the process, onStart passes
	 * the application context.
	 */
	public static void setContextAndWidgetIds(Context cxt, int[] widgetIds) {
		context = cxt;
		appWidgetIds = widgetIds;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only through start
		// requests.
		return null;
	}

	@Override
	public void onStart(Intent intent, int starId) {
		super.onStart(intent, starId);
		// The HHmm text is parsed as an int, so leading zeros drop: 09:05 is logged as 905.
		Logger.log("WidgetUpdateService08", "STM",
				"Onstart: " + Integer.parseInt(new SimpleDateFormat("HHmm", Locale.KOREA).format(new Date())) + " ... " + timeFormat.format(new Date()));
		if (context == null) context = getApplicationContext();
		WidgetProvider08.updateWidgetViews(context);
	}
	

}
