package com.evlavan.SmartTaskManager.util;

import android.os.Build;

public class AppConstants {
    /** The platform version the app runs on. */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
