/*
 * Reads ActivityManager's running app processes and makes one RunningTaskInfo for each package
 * they list, leaving this app out. The count methods work on that list: one filters by importance
 * and, in safe mode, drops system apps. getAppCount counts launcher activities instead. Each call
 * asks the system again, and nothing is cached.
 */
package com.evlavan.SmartTaskManager.taskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The running tasks, read from ActivityManager's running app processes.
 */
public class TaskInfoProvider {

    /** One entry per package of each running process, this app's own left out. */
    public static List<RunningTaskInfo> getRunningTaskList(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // With no process list from the system, an empty list is returned.
        if (processes == null) return tasks;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process without a package list is counted under its process name.
            String[] packages = process.pkgList != null ? process.pkgList : new String[] {process.processName};
            for (String packageName : packages) {
                // A process that hosts several packages adds one entry per package, all with the
                // same pid and importance.
                if (!packageName.equals(context.getPackageName())) {
                    tasks.add(new RunningTaskInfo(packageName, process.pid, process.importance));
                }
            }
        }
        return tasks;
    }

    public static int getTaskCount(Context context) {
        return getRunningTaskList(context).size();
    }

    public static int getTaskCount(Context context, String viewLevel, boolean safeMode) {
        return getFilteredTaskCount(context, viewLevel, safeMode);
    }

    /**
     * The tasks at or above the importance the view level names (100 foreground ... 400
     * background); safe mode leaves system apps out.
     */
    public static int getFilteredTaskCount(Context context, String viewLevel, boolean safeMode) {
        // viewLevel must be a numeric string such as "300", or parseInt throws
        // NumberFormatException.
        int level = Integer.parseInt(viewLevel);
        PackageManager pm = context.getPackageManager();
        int count = 0;
        for (RunningTaskInfo task : getRunningTaskList(context)) {
            // A larger importance value is less important. With level 200, tasks at 100 and 200
            // are counted and tasks at 300 or 400 are skipped.
            if (task.getImportance() > level) continue;
            if (safeMode) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(task.getPackageName(), 0);
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                } catch (PackageManager.NameNotFoundException e) {
                    // In safe mode, a package the manager cannot find is not counted.
                    continue;
                }
            }
            count++;
        }
        return count;
    }

    /** The installed apps that the launcher shows. */
    public static int getAppCount(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Counts activities rather than packages, so an app with two launcher activities counts
        // twice, unlike the deduplicated list in AppListFragment.
        return context.getPackageManager().queryIntentActivities(intent, 0).size();
    }
}
