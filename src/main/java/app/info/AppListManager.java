/*
 * Keeps one shared set of app lists for the process. getInstance creates that object on first use.
 * init must run before findApp or applyReview, because those methods read the lists it creates.
 * loadLaunchableApps asks the system for launcher activities, replaces launchableApps with fresh
 * AppInfo entries and rebuilds packageNamesJson. applyReview copies a review total onto the
 * matching entries in both lists.
 */
package app.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonArray;
import com.evlavan.SmartTaskManager.data.ResponseDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息管理类
 */
public class AppListManager {

    public static AppListManager instance;
    public Context context;
    public PackageManager packageManager;
    public List<AppInfo> allApps;
    public List<AppInfo> launchableApps;// 带有Launcher能力的应用
    /**
     * Holds the package names of launchableApps. It is rebuilt by each loadLaunchableApps call and
     * stays null until the first one.
     */
    public JsonArray packageNamesJson;

    public AppListManager() {
    }

    public static AppListManager getInstance() {
        if (null == instance) {
            instance = new AppListManager();
        }
        return instance;
    }


    /**
     * Matches package names ignoring case. allApps is searched first, so its entry is returned
     * when both lists hold the package. Returns null when neither list matches.
     */
    public AppInfo findApp(String packageName) {
        if (allApps.size() > 0) {
            for (AppInfo app : allApps) {
                if (app.packageName.equalsIgnoreCase(packageName)) {
                    return app;
                }
            }
        }
        if (launchableApps.size() > 0) {
            for (AppInfo app : launchableApps) {
                if (app.packageName.equalsIgnoreCase(packageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    public List<AppInfo> getLaunchableApps() {
        return launchableApps;
    }

    public List<AppInfo> getAllApps() {
        return allApps;
    }


    /**
     * Each field is set only while it is still null, so later calls cannot replace the first
     * context or package manager. The method returns the static instance rather than this.
     */
    public AppListManager init(Context context, PackageManager packageManager) {
        if (null == this.context) {
            this.context = context;
        }
        if (null == this.packageManager) {
            this.packageManager = packageManager;
        }
        if (null == allApps) {
            allApps = new ArrayList<AppInfo>();
        }
        if (null == launchableApps) {
            launchableApps = new ArrayList<AppInfo>();
        }

        return instance;
    }

    public List<AppInfo> loadLaunchableApps() {
        // Uses the context's PackageManager, not the packageManager field set by init.
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The query returns one ResolveInfo per launcher activity. A package with two launcher
        // activities therefore gets two AppInfo entries, and its name appears twice in
        // packageNamesJson.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        List<AppInfo> result = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            AppInfo newApp = new AppInfo(pm);
            newApp.loadPackage(resolveInfo.activityInfo.packageName);
            result.add(newApp);
        }
        this.launchableApps = result;

        JsonArray jsonArray = new JsonArray();
        if (null != launchableApps) {
            for (AppInfo app : launchableApps) {
                jsonArray.add(app.packageName);
            }
        }
        this.packageNamesJson = jsonArray;
        return launchableApps;
    }

    /**
     * In launchableApps only the first matching entry is updated because of the break, while in
     * allApps every match is updated. An unknown package name changes nothing.
     */
    public void applyReview(String packageName, ResponseDetailItem review) {
        if (launchableApps.size() > 0) {
            for (AppInfo app : launchableApps) {
                if (app.packageName.equalsIgnoreCase(packageName)) {
                    app.reviewCount = review.review_total_count;
                    break;
                }
            }
        }
        if (allApps.size() > 0) {
            for (AppInfo app : allApps) {
                if (app.packageName.equalsIgnoreCase(packageName)) {
                    app.reviewCount = review.review_total_count;
                }
            }
        }

    }

}
