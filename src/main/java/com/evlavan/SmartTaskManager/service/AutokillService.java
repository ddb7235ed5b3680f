/*
 * Ends running apps whose package names are stored in the TB_AUTO_END_LIST table, then stops
 * itself. Everything happens in onCreate: it reads the autokill and message flags from default
 * preferences, fills killList through loadAutokillList, and calls killListedTasks when the list is
 * non-empty. It posts a notification when both flags are true and finally calls stopService on its
 * own class. killListedTasks matches each listed name against the running tasks from
 * TaskInfoProvider and passes the matching pid to endTask.
 */
package com.evlavan.SmartTaskManager.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.TaskList;
import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.taskmanager.RunningTaskInfo;
import com.evlavan.SmartTaskManager.taskmanager.TaskInfoProvider;
import com.evlavan.SmartTaskManager.util.AppConstants;
import com.evlavan.SmartTaskManager.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AutokillService extends Service {

	private Context context;
	/**
	 * Set to 10001 in onCreate; posting under a fixed id replaces any earlier autokill
	 * notification instead of adding another.
	 */
	private int notificationId;

	SharedPreferences preferences;

	ActivityManager activityManager;
	
	boolean autokillEnabled;
	boolean showMessage;
		
	/**
	 * Filled by loadAutokillList and read by killListedTasks; recreated on each onCreate.
	 */
	ArrayList<String> killList;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.debug("AutokillService", "STM", "onCreate()");
		super.onCreate();

		this.context = getApplicationContext();
		this.activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// preference 데이터 가져오기
		autokillEnabled = preferences.getBoolean("PREFERENCE_AUTOKILL", false);
		showMessage = preferences.getBoolean("PREFERENCE_AUTOKILL_MESSAGE", false);
		
		killList = new ArrayList<String>();
		
		// Must run before the size check, since that check alone decides whether killListedTasks
		// runs.
		loadAutokillList();

		if(killList.size() > 0) {		
			killListedTasks();
		}
		
		notificationId = 10001;
		
		if(autokillEnabled && showMessage) {
			showNotification(getApplicationContext(), R.drawable.ic_warning_amber_48pt, R.string.notification_autokill, R.string.notification_autokill);
		}
							
		// stop service
		if(this.stopService(new Intent(this.context, AutokillService.class))){
			Logger.debug("AutokillService", "STM", "stopService() - OK");
		}else{
			Logger.debug("AutokillService", "STM", "stopService() - Check please!!!");
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("AutokillService", "STM", "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Compares every listed name with every running task, so the cost is list size times task
	 * count, and a package found in several running entries is ended once per entry. index only
	 * numbers the matches in the log, starting at 1.
	 */
	private void killListedTasks() {
		Logger.debug("AutokillService", "STM", "processAutokillList()");
		
		String[] killStrings = killList.toArray(new String[killList.size()]);
		
		// 엔드 되어아 할 메모리 정보 담기		
		List<RunningTaskInfo> runningTaskInfoList = TaskInfoProvider.getRunningTaskList(this.context);
		
		String runningPackageName; // killStrings array에서 뽑아낸 패키지명
		int index = 1;
		
		for (String killString : killStrings) {

			for (int i = 0; i < runningTaskInfoList.size(); i++) {

				RunningTaskInfo taskInfo = runningTaskInfoList.get(i);
				
				// Null entries in the task list are skipped.
				if (taskInfo != null) {

					runningPackageName = taskInfo.getPackageName();
					int pid = taskInfo.getPid();

					if (killString.equals(runningPackageName)) {

						Logger.debug("AutokillService", "STM", "###################### processAutokillList : " + index + "-" + killString);
						
						try {
							
							endTask(killString, pid);

							Logger.debug("AutokillService", "STM", "###################### kill completed : " + index + "-"+ killString);							
						
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						index++;
					}
				}
			}
		}		
	}

	/**
	 * Below Froyo, restartPackage is used. From Froyo on, background processes of the package are
	 * killed first and then the pid is killed directly. Exceptions are printed and swallowed.
	 */
	public void endTask(String packageName, int pid) {

		Logger.debug("AutokillService", "STM", "endTask() packageName, pid : " + packageName + ", " + pid);
				
		try {

			// Choice is made on AppConstants.SDK_VERSION; any exception from either path is
			// printed and swallowed.
			if (AppConstants.SDK_VERSION < Build.VERSION_CODES.FROYO) {
				activityManager.restartPackage(packageName);
			} else {
				// froyo
				activityManager.killBackgroundProcesses(packageName);
				android.os.Process.killProcess(pid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an auto-cancelling notification titled with app_name and the view_autokill_msg text.
	 * Tapping it opens TaskList through a PendingIntent with request code 0 and
	 * FLAG_UPDATE_CURRENT, so repeated posts reuse one pending intent.
	 */
	private void showNotification(Context context, int icon, int tickerTextId, int contentTextId) {
		Logger.debug("AutokillService", "STM", "showNotification()");
		

		try {

			String title = getString(R.string.app_name);
			
			String text = getString(R.string.view_autokill_msg);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent startActivityIntent = new Intent(this, TaskList.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.ic_warning_amber_36pt);
			builder.setTicker("");
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(title);
			builder.setContentText(text);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			notificationManager.notify(notificationId, builder.build());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 오토킬 리스트 가져오기 - 여기서 직접 DB접속해서 가져옴
		private void loadAutokillList() {

			Logger.debug("AutokillService", "STM", "getAutokillList()");
				
			String value = "PACKAGE_NAME"; 
			String table = "TB_AUTO_END_LIST"; 
			String[] field = {value}; 
			String selection = ""; // 전체를 가져옴
			String[] selectionArgs = null; 
			String orderBy = null; 
			String groupBy = null; 
			String having = null;

			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.context);
			// Cursor columns follow field, so column 0 read below is PACKAGE_NAME.
			Cursor cursor = databaseHelper.query("AutokillService", table, field, selection, selectionArgs, groupBy, having, orderBy);
			
			// The array is sized from getCount and the loop visits each row once, so i stays in
			// bounds; an empty table gives a zero-length array and the loop body never runs.
			int stringCount = cursor.getCount();
			Logger.debug("AutokillService", "STM", "getCount :" + stringCount);
			cursor.moveToFirst();
			
			String autokillPackageNames[] = new String[stringCount];	
			
			// move 첫 번째로
			cursor.moveToFirst();
			int i = 0;
			while (!cursor.isAfterLast()) {
				
				// param 0은 1열을 말한다
				autokillPackageNames[i] = cursor.getString(0); 
				killList.add(autokillPackageNames[i]);
				
				Logger.debug("AutokillService", "AutokillService", "=======" + autokillPackageNames[i]);
				
				cursor.moveToNext();
				i++;
			}
			
			// cursor NULL값 체크
			if (cursor != null) {
				// Closed only after every row has been copied into killList.
				cursor.close();
			}			
		}
}
