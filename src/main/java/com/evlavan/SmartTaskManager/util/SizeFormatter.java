package com.evlavan.SmartTaskManager.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

public class SizeFormatter {

    /** A byte count as text with two decimals, for example "1.23 GB". */
    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** A byte count as short text, for example "1.2 GB". */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    /** The app's folder on external storage, or the storage's root without a context. */
    public static String getExternalPath(Context context) {
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return (dir == null ? Environment.getExternalStorageDirectory() : dir).getAbsolutePath();
    }
}
