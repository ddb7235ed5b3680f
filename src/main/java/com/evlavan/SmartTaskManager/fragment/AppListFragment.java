/*
 * Lists each package that has a launcher activity once, and records every one of them in
 * TB_APP_LIST while loading. The check marks come from TB_FAVORITE_APP_LIST, and a tap adds or
 * removes the favourite row through PackageListFragment, stamped here with the tap time.
 */
package com.evlavan.SmartTaskManager.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import com.evlavan.SmartTaskManager.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed apps; a tap puts an app in or out of TB_FAVORITE_APP_LIST, which widget 08 shows.
 */
public class AppListFragment extends PackageListFragment {

    @Override
    protected int navIndex() {
        return 1;
    }

    /** The apps that the launcher shows. */
    static List<String> launchablePackages(android.content.Context context) {
        // A package with several launcher activities appears only once, and LinkedHashSet keeps
        // the order in which the package manager returned them.
        Set<String> apps = new LinkedHashSet<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            apps.add(info.activityInfo.packageName);
        }
        return new ArrayList<>(apps);
    }

    /** The installed apps, kept in TB_APP_LIST too, where widget 08 finds the favourites' apps. */
    @Override
    protected List<String> loadPackages() {
        List<String> apps = launchablePackages(requireContext());
        SQLiteDatabase db = DatabaseHelper.getInstance(requireContext()).getWritableDatabase();
        for (String packageName : apps) {
            ContentValues values = new ContentValues();
            values.put("PACKAGE_NAME", packageName);
            values.put("REG_DATE", System.currentTimeMillis());
            // CONFLICT_IGNORE leaves an existing row for the package untouched, so its first
            // REG_DATE survives each time the list is rebuilt.
            db.insertWithOnConflict("TB_APP_LIST", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return apps;
    }

    @Override
    protected String checkedTable() {
        return "TB_FAVORITE_APP_LIST";
    }

    @Override
    protected ContentValues rowFor(String packageName) {
        ContentValues values = super.rowFor(packageName);
        // REG_DATE is the tap time in milliseconds since the epoch.
        values.put("REG_DATE", System.currentTimeMillis());
        return values;
    }
}
