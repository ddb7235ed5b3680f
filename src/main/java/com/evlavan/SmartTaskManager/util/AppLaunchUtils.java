package com.evlavan.SmartTaskManager.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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
}
