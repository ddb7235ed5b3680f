/*
 * Keeps the TB_APP_LIST table in step with package broadcasts: an added package gets a new row, a
 * removed one loses its row, and a replaced one has its row rewritten from fillContentValues.
 * onReceive stores the context before fillContentValues reads it. Every failure, including an
 * unexpected action or a package that can no longer be looked up, is caught and logged.
 */
package com.evlavan.SmartTaskManager.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.exception.IncorrectParameterException;
import com.evlavan.SmartTaskManager.util.AppLaunchUtils;
import com.evlavan.SmartTaskManager.util.Logger;

import java.io.File;

public class ExternalAppsReceiver extends BroadcastReceiver
{
	private Context context;
	private ContentValues values;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.info("ExternalAppsReceiver", "STM", "onReceive()");

		this.context = context;

		try
		{
			// Data strings look like "package:com.example.app", so dropping the scheme prefix
			// leaves "com.example.app"; an intent without data throws here and is logged.
			String packageName = intent.getDataString().substring("package:".length());
			
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			
			// No EXTRA_REPLACING check is made, so an app update, which the platform reports as
			// removed, added and then replaced, deletes, reinserts and then updates the row.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				values = fillContentValues(packageName);
				
				Logger.info("ExternalAppsReceiver", "STM", "ACTION_PACKAGE_ADDED : " + packageName + " - inserted rows : "
						+ dbHelper.insert("ExternalAppsReceiver", "TB_APP_LIST", values));
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				// sqlEscapeString quotes the name and doubles any single quote, e.g. com.a becomes
				// 'com.a', so it can sit directly in the where clause.
				String where = " PACKAGE_NAME = " + DatabaseUtils.sqlEscapeString(packageName) + " ";
				boolean deleted = dbHelper.delete("ExternalAppsReceiver", "TB_APP_LIST", where);
				Logger.info("ExternalAppsReceiver", "STM", "delete TABLENAME11 : TB_APP_LIST - " + where);
				
				if (deleted)
					Logger.info("ExternalAppsReceiver", "STM", "ACTION_PACKAGE_REMOVED success : " + packageName + ">>" + deleted);
				else
					Logger.info("ExternalAppsReceiver", "STM", "ACTION_PACKAGE_REMOVED failed : " + packageName + ">>" + deleted);
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
			{
				values = fillContentValues(packageName);
				
				Logger.info("ExternalAppsReceiver", "STM", "ACTION_PACKAGE_REPLACED : " + packageName + " - updated rows : "
						+ dbHelper.update("ExternalAppsReceiver",
												"TB_APP_LIST",
												values,
												"PACKAGE_NAME" + " =" + DatabaseUtils.sqlEscapeString(packageName)));
			}
			else
			{
				throw new IncorrectParameterException("Incorrect parameter action: " + intent.getAction());
			}

		}
		catch (Exception e)
		{
			Logger.error("ExternalAppsReceiver", "STM", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * aborts the insert or update in onReceive.
	 */
	private ContentValues fillContentValues(String packageName) throws PackageManager.NameNotFoundException
	{
		// Stores the locale's display language name, for example "English", not a language code.
		String langCode = context.getResources().getConfiguration().locale.getDisplayLanguage();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(packageName, 0);
		String appName = AppLaunchUtils.getAppName(pm, pi.applicationInfo);
		
		ContentValues values = new ContentValues();
		values.put("LANG_CODE", langCode);
		values.put("PACKAGE_NAME", pi.applicationInfo.packageName);
		values.put("MAIN_ACTIVITY", pi.applicationInfo.name);
		values.put("APP_NAME", appName);
		values.put("APP_VERSION", pi.versionName);
		values.put("APP_SOURCE_DIR",  pi.applicationInfo.sourceDir);
		values.put("APP_DATA_DIR", pi.applicationInfo.dataDir);
		values.put("APP_SIZE", AppLaunchUtils.getAppSize(pi.applicationInfo.sourceDir));
		values.put("REG_DATE", System.currentTimeMillis());
		// FLAG_SYSTEM is bit value 1, so the masked result is 1 for system apps and 0 otherwise.
		values.put("IS_PRELOAD", (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ? "Y" : "N");
		
		File sourceDir = new File(pi.applicationInfo.sourceDir);
		// Falls back to the current time; the APK's modification time in milliseconds replaces it,
		// and File.lastModified returns 0 rather than throwing when the file cannot be read.
		String installedDate = System.currentTimeMillis() + "";
		if(sourceDir != null)
		{
			try
			{
				installedDate = sourceDir.lastModified() + "";
			}
			catch(Exception e) {}
		}
		values.put("INSTALLED_DATE", installedDate);
		Logger.info("ExternalAppsReceiver", "STM", "ExternalAppsReceiver Class > fillContentValues() > installed_date : " + installedDate);

		return values;
	}
}
