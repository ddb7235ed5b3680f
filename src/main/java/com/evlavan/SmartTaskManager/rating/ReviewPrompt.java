/*
 * Keeps its state in the "ReviewPrompt" preferences file: the first launch time, the launch count,
 * a crash flag and a done flag. The setters are meant to run before init, which reads them and
 * builds the dialog from the caller's builder. A process-wide uncaught exception handler raises
 * the crash flag, so the next launch can skip the prompt.
 */
package com.evlavan.SmartTaskManager.rating;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.evlavan.SmartTaskManager.util.AppLinks;

/**
 * Asks for a store review once the app has been launched often enough over enough days. The
 * dialog's positive button rates (opens the store page and ends the prompt), the negative one
 * reminds later (the count starts again) and the neutral one dismisses it for good.
 */
public class ReviewPrompt {
    private static final String PREFS = "ReviewPrompt";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Static, so the crash handler is installed once per process however many prompts are made.
     */
    private static boolean crashWatched = false;

    private final Activity activity;
    private boolean showAfterCrash = true;
    /**
     * With zero for both minimums, the first launch already qualifies.
     */
    private long minLaunches = 0;
    private long minDays = 0;
    private AlertDialog.Builder dialogBuilder;

    public ReviewPrompt(Activity activity) {
        this.activity = activity;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Whether to ask on the launch that follows a crash. */
    public ReviewPrompt setShowAfterCrash(boolean showAfterCrash) {
        this.showAfterCrash = showAfterCrash;
        return this;
    }

    public ReviewPrompt setMinLaunches(long minLaunches) {
        this.minLaunches = minLaunches;
        return this;
    }

    public ReviewPrompt setMinDays(long minDays) {
        this.minDays = minDays;
        return this;
    }

    public ReviewPrompt setDialogBuilder(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        return this;
    }

    /** Counts this launch and shows the dialog when both minimums are met. */
    public void init() {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        watchCrashes(prefs);
        // Once the user has rated or dismissed for good, later launches are not even counted.
        if (prefs.getBoolean("done", false)) return;
        long now = System.currentTimeMillis();
        // On the first launch "first" is absent, so the current time is stored and the day count
        // starts at zero.
        long first = prefs.getLong("first", now);
        long launches = prefs.getLong("launches", 0) + 1;
        boolean crashed = prefs.getBoolean("crashed", false);
        // The crash flag is cleared here, so only the launch right after a crash sees it set.
        prefs.edit().putLong("first", first).putLong("launches", launches).putBoolean("crashed", false).apply();
        if (crashed && !showAfterCrash) return;
        // For example, with minLaunches 5 and minDays 3, the fifth launch four days after the
        // first shows the dialog, but the fourth launch does not. Every later launch shows it
        // again until a button ends or resets the count.
        if (launches >= minLaunches && now - first >= minDays * DAY) show(prefs);
    }

    private static synchronized void watchCrashes(SharedPreferences prefs) {
        if (crashWatched) return;
        crashWatched = true;
        Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // Uses commit rather than apply so the flag is written before the process goes down.
            prefs.edit().putBoolean("crashed", true).commit();
            // Hands the error on to the handler that was installed before, so normal crash
            // handling still runs.
            if (next != null) next.uncaughtException(thread, error);
        });
    }

    private void show(SharedPreferences prefs) {
        AlertDialog dialog = dialogBuilder.create();
        // The buttons exist only once the dialog is shown. Replacing their click listeners removes
        // the automatic close, which is why each listener calls dismiss itself.
        dialog.setOnShowListener(shown -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                prefs.edit().putBoolean("done", true).apply();
                AppLinks.openTaskManager(activity);
                dialog.dismiss();
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                // Removing both keys makes the next launch count from 1 with a new first time.
                prefs.edit().remove("first").remove("launches").apply();
                dialog.dismiss();
            });
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                prefs.edit().putBoolean("done", true).apply();
                dialog.dismiss();
            });
        });
        dialog.show();
    }
}
