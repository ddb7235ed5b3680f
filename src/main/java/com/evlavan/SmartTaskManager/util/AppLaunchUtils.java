package com.evlavan.SmartTaskManager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;

public class AppLaunchUtils {

    /**
     * The label the launcher shows, or the package name when there is none.
     */
    public static String getAppName(PackageManager pm, ApplicationInfo info) {
        CharSequence label = info.loadLabel(pm);
        return label == null ? info.packageName : label.toString();
    }

    /**
     * Size in bytes of the APK at sourceDir, 0 when it cannot be read.
     */
    public static long getAppSize(String sourceDir) {
        return sourceDir == null ? 0 : new File(sourceDir).length();
    }

    /**
     * The class of the package's launcher activity, or null when it has none.
     */
    public static String getLaunchActivityName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            return info.activityInfo.name;
        }
        return null;
    }

    /**
     * True when a service of that class name is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) return true;
        }
        return false;
    }
}
