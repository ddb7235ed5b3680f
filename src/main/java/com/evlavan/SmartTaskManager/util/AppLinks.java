/*
 * Builds store links from package names and starts them as view intents from the given activity.
 * Each openX method passes a fixed package name, or this app's own, to openStore. shareApp instead
 * sends this app's web store link through a chooser. No state is kept between calls.
 */
package com.evlavan.SmartTaskManager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evlavan.SmartTaskManager.R;

/**
 * Opens the store page of a sibling app of the same developer, or shares this app.
 */
public class AppLinks {

    /**
     * Tries the market: scheme first. When no installed app handles it, startActivity throws
     * ActivityNotFoundException, and the same id is opened as a Google Play web page instead. An
     * exception from the second start propagates to the caller.
     */
    private static void openStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openAllCurrency(Activity activity) {
        openStore(activity, "com.evlavan.AllCurrency");
    }

    public static void openAppManager(Activity activity) {
        openStore(activity, "com.evlavan.AppManager");
    }

    public static void openCurrencyConverter(Activity activity) {
        openStore(activity, "com.evlavan.CurrencyConverter");
    }

    public static void openDDayManager(Activity activity) {
        openStore(activity, "com.evlavan.DDayManager");
    }

    public static void openFileManager(Activity activity) {
        openStore(activity, "com.evlavan.FileManager");
    }

    public static void openNotes(Activity activity) {
        openStore(activity, "com.evlavan.Notes");
    }

    public static void openQuickSettings(Activity activity) {
        openStore(activity, "com.evlavan.QuickSettings");
    }

    public static void openSmartCalculator(Activity activity) {
        openStore(activity, "com.evlavan.SmartCalculator");
    }

    public static void openSmartCamera(Activity activity) {
        openStore(activity, "com.evlavan.SmartCamera");
    }

    /**
     * Uses the running package's own name, so it opens this app's page whatever its application id
     * is.
     */
    public static void openTaskManager(Activity activity) {
        openStore(activity, activity.getPackageName());
    }

    public static void openTranslateFree(Activity activity) {
        openStore(activity, "com.evlavan.TranslateFree");
    }

    /**
     * Offers plain text with the app name as subject and this app's web store link as body; the
     * chooser lets the user pick the app to send it with.
     */
    public static void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
    }
}
