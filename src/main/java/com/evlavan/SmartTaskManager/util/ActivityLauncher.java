/*
 * Each method hands the activity to one AppLinks call, so a link row's click opens a sibling app's
 * store page through AppLinks.openStore. No state is kept, and the methods can be called in any
 * order.
 */
package com.evlavan.SmartTaskManager.util;

import android.app.Activity;

/**
 * The link rows of the developer's app list, each opening a sibling app's store page.
 */
public class ActivityLauncher {

    public static void openLink01(Activity activity) {
        AppLinks.openSmartCalculator(activity);
    }

    public static void openLink02(Activity activity) {
        AppLinks.openSmartCamera(activity);
    }

    public static void openLink04(Activity activity) {
        AppLinks.openFileManager(activity);
    }

    public static void openLink05(Activity activity) {
        AppLinks.openAppManager(activity);
    }

    public static void openLink06(Activity activity) {
        AppLinks.openQuickSettings(activity);
    }

    public static void openLink07(Activity activity) {
        AppLinks.openAllCurrency(activity);
    }

    public static void openLink08(Activity activity) {
        AppLinks.openDDayManager(activity);
    }
}
