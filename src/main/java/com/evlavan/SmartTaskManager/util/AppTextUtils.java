package com.evlavan.SmartTaskManager.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppTextUtils {

    /** How the battery is charged: "USB", "AC", or "NONE" when unplugged. */
    public static String getPluggedKind(boolean usbCharge, boolean acCharge) {
        if (usbCharge) return "USB";
        if (acCharge) return "AC";
        return "NONE";
    }

    /** Opens the developer's page of the app store. */
    public static void openDeveloperPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=evlavan")));
    }

    /** A menu item's title: the text without surrounding blanks. */
    public static String toMenuTitle(String text) {
        return text.trim();
    }
}
