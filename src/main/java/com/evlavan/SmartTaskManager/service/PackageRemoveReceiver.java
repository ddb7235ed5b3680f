/*
 * Deletes the favourites row for the package named in any broadcast it receives, without checking
 * the action, and logs whether a row was deleted.
 */
package com.evlavan.SmartTaskManager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.util.Logger;

public class PackageRemoveReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.info("PackageRemoveReceiver", "STM", "onReceive()");

		try
		{
			// Takes the name after the "package:" prefix; an intent without data throws here and
			// the error is only printed.
			String packageName = intent.getDataString().substring("package:".length());
			
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			
			// 삭제 된 경우, 즐겨찾기 목록에서도 삭제 필요
			String where = " PACKAGE_NAME = " + DatabaseUtils.sqlEscapeString(packageName) + " ";
			boolean deleted = dbHelper.delete("PackageRemoveReceiver", "TB_FAVORITE_APP_LIST", where);
			Logger.info("PackageRemoveReceiver", "STM",
					"delete TB_FAVORITE_APP_LIST : TB_FAVORITE_APP_LIST - " + where);
			
			if (deleted)
				Logger.info("PackageRemoveReceiver", "STM", "package removed : " + packageName);
			else
				Logger.info("PackageRemoveReceiver", "STM", "package failed : " + packageName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
