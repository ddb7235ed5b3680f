/*
 * Thin wrappers over android.util.Log: each joins the second tag and the message with one space
 * and logs the result under the first tag, at its own level.
 */
package com.evlavan.SmartTaskManager.util;

import android.util.Log;

/**
 * Writes to android.util.Log under the first tag; the second names the app part.
 */
public class Logger {

    public static void trace(String tag, String tag2, String message) {
        Log.v(tag, tag2 + " " + message);
    }

    public static void debug(String tag, String tag2, String message) {
        Log.d(tag, tag2 + " " + message);
    }

    /**
     * Logs at debug level, the same as debug.
     */
    public static void log(String tag, String tag2, String message) {
        Log.d(tag, tag2 + " " + message);
    }

    public static void info(String tag, String tag2, String message) {
        Log.i(tag, tag2 + " " + message);
    }

    public static void error(String tag, String tag2, String message) {
        Log.e(tag, tag2 + " " + message);
    }
}
