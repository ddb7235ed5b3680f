/*
 * Robolectric tests that drive the app's package receivers, alarm receivers and background
 * services, then check what they leave behind: rows in the database tables, keys in the default
 * shared preferences, posted notifications, killed pids and the queue of started services. Each
 * test gets a fresh AppTestSupport in setUp and stops it in tearDown, and db(), prefs and
 * notifications all reach its app context, so what the code under test writes is read straight
 * back. The helpers build the inputs: broadcast() delivers package events, process() fakes running
 * processes, and battery() builds a battery status intent. Some checks poll with
 * AppTestSupport.waitFor because those services answer asynchronously.
 */
package com.evlavan.SmartTaskManager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evlavan.SmartTaskManager.AppTestSupport;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.widget.WidgetUpdateService12;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    /**
     * Created anew for each test and stopped after it; its app context backs every system service
     * and preference used here.
     */
    private AppTestSupport support;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
        // The default preference file, where the tested code keeps the PREFERENCE_ and widget keys
        // read back below.
        prefs = PreferenceManager.getDefaultSharedPreferences(support.app);
        notifications = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(support.app);
    }

    private String appName(String table, String packageName) {
        // The table name is concatenated into the SQL, so it must be a known table name, while the
        // package goes in as a bound argument.
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE PACKAGE_NAME = ?",
                new String[] {packageName})) {
            // Gives null when no row has that package, the stored APP_NAME for TB_APP_LIST, and
            // the package name itself for any other table, so there a non-null result only proves
            // that a row exists.
            return c.moveToFirst() ? (table.equals("TB_APP_LIST") ? c.getString(c.getColumnIndex("APP_NAME")) : packageName) : null;
        }
    }

    /** As the system delivers a package broadcast to both manifest receivers (Robolectric drops their data scheme). */
    private void broadcast(String action, String packageName) {
        // The package travels as the data URI package:<name>, in the form the system uses for
        // package events.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        new ExternalAppsReceiver().onReceive(support.app, intent);
        // Only a removal also reaches PackageRemoveReceiver; added and replaced events go to
        // ExternalAppsReceiver alone.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) new PackageRemoveReceiver().onReceive(support.app, intent);
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[] {packageName});
        // Each fake process runs one package under the given pid, which ShadowProcess.wasKilled
        // checks later.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        return info;
    }

    @Test
    public void packageBroadcastsKeepTheAppTables() {
        support.install("com.example.notes", "Notes", true, false, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals("Notes", appName("TB_APP_LIST", "com.example.notes"));

        // The label is changed by a second install, so "Notes 2" is in the table only if the
        // replace event makes the receiver read the package again.
        support.install("com.example.notes", "Notes 2", true, false, 0);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
        assertEquals("Notes 2", appName("TB_APP_LIST", "com.example.notes"));

        ContentValues favourite = new ContentValues();
        favourite.put("PACKAGE_NAME", "com.example.notes");
        // The favourite row goes straight into the table, so the removal must clear
        // TB_FAVORITE_APP_LIST as well as TB_APP_LIST.
        db().insert("test", "TB_FAVORITE_APP_LIST", favourite);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertNull(appName("TB_APP_LIST", "com.example.notes"));
        assertNull(appName("TB_FAVORITE_APP_LIST", "com.example.notes"));
    }

    @Test
    public void autokillAlarmEndsTheListedTasksAndNotifies() {
        ActivityManager am = (ActivityManager) support.app.getSystemService(Context.ACTIVITY_SERVICE);
        // Game runs at pid 4001 and mail at 4002, and only game is put in TB_AUTO_END_LIST, so the
        // pids show which packages were ended.
        shadowOf(am).setProcesses(List.of(process("com.example.game", 4001), process("com.example.mail", 4002)));
        ContentValues listed = new ContentValues();
        listed.put("PACKAGE_NAME", "com.example.game");
        db().insert("test", "TB_AUTO_END_LIST", listed);
        // Autokill and its message are both switched on; commit writes synchronously, so the
        // service sees the values at once.
        prefs.edit().putBoolean("PREFERENCE_AUTOKILL", true).putBoolean("PREFERENCE_AUTOKILL_MESSAGE", true).commit();

        // The alarm receiver only starts AutokillService; the test takes that intent from the
        // started-service queue and creates the service itself.
        new AutokillAlarmReceiver().onReceive(support.app, new Intent());
        Intent start = shadowOf(support.app).getNextStartedService();
        assertEquals(AutokillService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AutokillService.class, start).create();

        // The listed pid 4001 is killed, the unlisted 4002 is left, and the message is posted as
        // notification 10001.
        assertTrue(ShadowProcess.wasKilled(4001));
        assertFalse(ShadowProcess.wasKilled(4002));
        assertNotNull(shadowOf(notifications).getNotification(10001));

        // without the message setting nothing is posted
        ShadowProcess.clearKilledProcesses();
        // Killed pids and notifications are reset so that the second run is judged on its own.
        notifications.cancelAll();
        prefs.edit().putBoolean("PREFERENCE_AUTOKILL_MESSAGE", false).commit();
        // Built without the alarm's intent, the service still kills pid 4001, so it needs nothing
        // from that intent to do its work.
        Robolectric.buildService(AutokillService.class).create();
        assertTrue(ShadowProcess.wasKilled(4001));
        assertNull(shadowOf(notifications).getNotification(10001));
    }

    @Test
    public void statusBarNotificationFollowsBootAndUpdates() {
        // "2" turns on the ongoing notification with the app icon; the status broadcasts below use
        // 0 to remove it and 1 to keep it with a placeholder icon.
        prefs.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").commit();
        support.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Notification ongoing = shadowOf(notifications).getNotification(0);
        assertNotNull(ongoing);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.icon128, ongoing.icon);

        support.app.sendBroadcast(new Intent("com.evlavan.SmartTaskManager.UPDATE_STATUSBAR_INTEGRATION").putExtra("status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(0));

        // status 1 keeps the notification but hides the icon
        support.app.sendBroadcast(new Intent("com.evlavan.SmartTaskManager.UPDATE_STATUSBAR_INTEGRATION").putExtra("status", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_placeholder, shadowOf(notifications).getNotification(0).icon);
    }

    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @Test
    public void batteryServiceStoresPlugAndLevelAndRefreshesWidget12() throws Exception {
        // Sent sticky so the status is already there when the service starts and reads it.
        support.app.sendStickyBroadcast(battery(57));
        // Robolectric's SystemClock.sleep does not wait: the polling loop reads the sticky broadcast at once
        org.robolectric.android.controller.ServiceController<BatteryInfoReceiverService> service =
                Robolectric.buildService(BatteryInfoReceiverService.class).create().startCommand(0, 1);
        try {
            // the widget service starts last, after the prefs are written
            AppTestSupport.waitFor(() -> shadowOf(support.app).peekNextStartedService() != null);
            assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, prefs.getInt("BATWIDG_CHARGING", -1));
            // BATTERY_PLUGGED_USB is 2, stored as the string "2" with the kind "USB", and with a
            // scale of 100 the level 57 is stored as 57.
            assertEquals("2", prefs.getString("PREFERENCE_BATT_SAVE_PLUGGED", ""));
            assertEquals("USB", prefs.getString("PREFERENCE_BATT_SAVE_PLUGGED_KIND", ""));
            assertEquals(57, prefs.getInt("PREFERENCE_BATT_CURRENT_FILLRATE", 0));
            assertEquals(WidgetUpdateService12.class.getName(),
                    shadowOf(support.app).getNextStartedService().getComponent().getClassName());

            // a lower level while still charging refreshes the widget again
            support.app.sendStickyBroadcast(battery(40));
            AppTestSupport.waitFor(() -> shadowOf(support.app).peekNextStartedService() != null);
            // When 40 arrives, the previous level 57 moves to KEY_PREV_LEVEL.
            assertEquals(57, prefs.getInt("KEY_PREV_LEVEL", 0));
            assertEquals(40, prefs.getInt("PREFERENCE_BATT_CURRENT_FILLRATE", 0));
        } finally {
            // Destroyed in finally so the polling stops even when an assertion fails, before the
            // next test starts.
            service.destroy();
        }
        // a destroyed service polls no more
        Thread.sleep(500);
        support.app.sendStickyBroadcast(battery(30));
        Thread.sleep(300);
        // Level 30, sent after destroy, must not replace 40; the sleeps give a loop that is still
        // running time to show itself.
        assertEquals(40, prefs.getInt("PREFERENCE_BATT_CURRENT_FILLRATE", 0));
    }

    @Test
    public void serviceCheckerAlarmStartsTheBatteryService() {
        // Creating ServiceChecker is enough to schedule the repeating alarm.
        Robolectric.buildService(ServiceChecker.class).create();
        AlarmManager alarms = (AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 10 * 60 * 1000 = 600000 ms, a ten-minute repeat.
        assertEquals(10 * 60 * 1000L, alarm.getIntervalMs());
        // Firing sends the alarm's PendingIntent, and idling the looper delivers it, so the
        // battery service appears in the started-service queue.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryInfoReceiverService.class.getName(),
                shadowOf(support.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void adServerServiceStoresTheKindAndKeepsItWhenDown() throws Exception {
        support.startServer("", "");
        Robolectric.buildService(AdServerService.class).create().startCommand(0, 1);
        // With the server up, the service ends by storing the kind "5" together with a positive
        // update time.
        AppTestSupport.waitFor(() -> "5".equals(prefs.getString("PREFERENCE_AD_KIND", null)));
        long stored = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
        assertTrue(stored > 0);

        support.server.stop();
        // With the server stopped and the kind set to "1", the adCode becomes "3" while the stored
        // kind stays "1", so a failed request leaves the preference alone.
        prefs.edit().putString("PREFERENCE_AD_KIND", "1").commit();
        // get() hands back the service instance, so its adCode field can be polled.
        AdServerService service = Robolectric.buildService(AdServerService.class).create().startCommand(0, 2).get();
        Thread.sleep(500);
        AppTestSupport.waitFor(() -> "3".equals(service.adCode));
        assertEquals("1", prefs.getString("PREFERENCE_AD_KIND", null));
    }
}
