/*
 * Keeps the application instance in a static field and, at startup, initialises the shared app
 * list manager with the application context and package manager. It can also report whether
 * usage-stats access is granted.
 */
package com.evlavan.SmartTaskManager;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;

import app.info.AppListManager;

public class DxApplication extends Application {

    public static DxApplication instance = null;

    /**
     * Returns true only when the usage-stats operation mode for this app's uid and package is
     * allowed.
     */
    public boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                getApplicationInfo().uid, getApplicationInfo().packageName);
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppListManager.getInstance().init(getApplicationContext(), getPackageManager());
    }

}
