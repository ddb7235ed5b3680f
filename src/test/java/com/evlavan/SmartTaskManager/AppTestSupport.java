/*
 * Gives each Robolectric test a known starting point. The constructor closes and clears the
 * database singletons and rebuilds AppListManager. install and grantUsageAccess shape the shadow
 * package, usage-stats and app-ops services. startServer runs a local ReviewServer and routes the
 * example hosts to it through the system properties that ServerHosts reads. Tests call stop in
 * teardown to end the server and clear those properties, and use waitFor and review to observe
 * work done off the main thread.
 */
package com.evlavan.SmartTaskManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evlavan.SmartTaskManager.db.AppReviewDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.info.AppListManager;
import app.review.db.AppReviewData;
import reviewserver.ReviewServer;

/** Shared set-up for the Robolectric tests: fresh singletons, installed apps, the review server. */
public class AppTestSupport {
    /**
     * One day in milliseconds, 86,400,000; the final long factor makes the product a long.
     */
    public static final long DAY = 24 * 3600 * 1000L;

    public final Application app = RuntimeEnvironment.getApplication();
    public ReviewServer server;

    /** Robolectric keeps static fields between tests: start each one with fresh singletons. */
    public AppTestSupport() throws Exception {
        // Close and null both database singletons, so the next getDatabase or getInstance call
        // opens a new one instead of reusing the previous test's.
        resetStatic(AppReviewDatabase.class, "instance");
        resetStatic(Class.forName("com.evlavan.SmartTaskManager.db.DatabaseHelper"), "instance");
        AppListManager.instance = null;
        AppListManager.getInstance().init(app, app.getPackageManager());
    }

    /**
     * Reflection reaches the static field whatever its visibility. An existing instance has its
     * public no-argument close called first; a null field is simply set null again. A missing
     * field or close method throws out of the constructor.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        if (old != null) old.getClass().getMethod("close").invoke(old);
        field.set(null, null);
    }

    /** Starts the review server stand-in with these hidden and required packages and points the app at it. */
    public ReviewServer startServer(String hidden, String required) throws Exception {
        // The server reads its package lists from a properties file: hidden and required take the
        // given text, adkind is fixed at 5, and the file is deleted when the JVM exits.
        File data = File.createTempFile("packages", ".properties");
        data.deleteOnExit();
        try (FileWriter out = new FileWriter(data)) {
            out.write("hidden=" + hidden + "\nrequired=" + required + "\nadkind=5\n");
        }
        // The server gets port 0 and reports its real address through baseUrl, which pointAt then
        // routes the example hosts to.
        server = new ReviewServer(0, data.getPath()).start();
        pointAt(server.baseUrl());
        return server;
    }

    /**
     * Sets server.<host> for the four hosts, so ServerHosts.url sends their requests to baseUrl
     * instead.
     */
    public static void pointAt(String baseUrl) {
        System.setProperty("server.appdata.example", baseUrl);
        System.setProperty("server.reviews.example", baseUrl);
        System.setProperty("server.ads1.example", baseUrl);
        System.setProperty("server.ads2.example", baseUrl);
    }

    /**
     * Stops the server only when one was started, and always clears all four properties, so later
     * tests reach the URLs as written.
     */
    public void stop() {
        if (server != null) server.stop();
        System.clearProperty("server.appdata.example");
        System.clearProperty("server.reviews.example");
        System.clearProperty("server.ads1.example");
        System.clearProperty("server.ads2.example");
    }

    /** Installs an app with a launcher activity (when launchable) and usage stats (when lastUsed > 0). */
    public void install(String packageName, String label, boolean launchable, boolean system, long lastUsed) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = new File(System.getProperty("java.io.tmpdir"), packageName + ".apk").getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The MAIN/LAUNCHER filter is what a launcher query such as
        // AppLaunchUtils.getLaunchActivityName resolves, giving the package the activity
        // <package>.Main.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // Adds a daily record spanning two days ago to half a day ago, with lastUsed as its last
        // use; a lastUsed of 0 or less leaves the package without usage stats.
        if (lastUsed > 0) {
            UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                            .setFirstTimeStamp(now - 2 * DAY).setLastTimeStamp(now - DAY / 2)
                            .setLastTimeUsed(lastUsed).setTotalTimeInForeground(60000).build());
        }
    }

    public void grantUsageAccess(boolean granted) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Another user's rating on the server. */
    public void rate(String packageName, String user, String... keys) {
        server.rate(packageName, user, Set.of(keys));
    }

    /** A device has /system/bin/cat and df, which SystemDetails and widget 12 run: link this machine's. */
    public static void linkSystemTools() throws Exception {
        // Creates /system/bin on the host and links cat and df from /bin, leaving existing entries
        // alone; it needs write access there and symlink support.
        java.nio.file.Path bin = java.nio.file.Paths.get("/system/bin");
        java.nio.file.Files.createDirectories(bin);
        for (String tool : new String[] {"cat", "df"}) {
            java.nio.file.Path link = bin.resolve(tool);
            if (!java.nio.file.Files.exists(link)) {
                java.nio.file.Files.createSymbolicLink(link, java.nio.file.Paths.get("/bin", tool));
            }
        }
    }

    /** Room refuses the main thread: read the review database from another one. */
    public AppReviewData review(String packageName) throws Exception {
        // A fresh single-thread executor runs the query, and get blocks until it returns, wrapping
        // any failure in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() ->
                AppReviewDatabase.getDatabase(app).getReviewDao().findByPackageName(packageName)).get();
    }

    /** Runs the main looper, letting background work go on, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round drains the main looper, then checks the condition, then sleeps 20 ms so
        // background threads can post results. The deadline is checked after the condition, so a
        // condition that holds on the last round still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 20 s");
            Thread.sleep(20);
        }
    }
}
