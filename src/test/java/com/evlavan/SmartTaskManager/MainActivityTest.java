/*
 * Runs MainActivity under Robolectric with installed apps, usage stats and, in some tests, a local
 * review server, starting each test from fresh singletons through AppTestSupport. The tests cover
 * several behaviours: the privacy-policy dialog that must be agreed before apps load, sorting and
 * filtering of the loaded lists, and review counts taken from the server or left at 0 when it is
 * unreachable. They also cover time-ago text in two languages, the stored installation id and a
 * package added while the app runs.
 */
package com.evlavan.SmartTaskManager;

import static com.evlavan.SmartTaskManager.AppTestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.info.AppInfo;
import app.info.AppListManager;
import app.review.db.AppReviewData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppTestSupport support;
    /**
     * The app's preferences file, holding pre_policy and pre_unique_key.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
        prefs = support.app.getSharedPreferences("DxClean", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        support.stop();
        // timeAgoTextFollowsTheLanguage switches the default locale to Korean; resetting here
        // keeps later tests on US text.
        Locale.setDefault(Locale.US);
    }

    private static List<String> names(List<AppInfo> apps) {
        List<String> out = new ArrayList<>();
        for (AppInfo app : apps) out.add(app.packageName);
        return out;
    }

    /**
     * Waits until MainActivity starts its next screen, then takes that intent off the shadow's
     * queue, so a later peek sees only newer starts.
     */
    private Intent awaitTabs(MainActivity activity) throws InterruptedException {
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreeLoadsAppsWithServerReviewsAndOpensTabs() throws Exception {
        long now = System.currentTimeMillis();
        // Last use 3, 2 and 1 days ago; settings has no usage record, and the server hides
        // com.example.hidden and marks settings required.
        support.install("com.example.mail", "Mail", true, false, now - 3 * DAY);
        support.install("com.example.game", "Game", true, false, now - 2 * DAY);
        support.install("com.example.hidden", "Hidden", true, false, now - DAY);
        support.install("com.android.settings", "Settings", true, false, 0);
        support.startServer("com.example.hidden", "com.android.settings");
        // One server review for mail and two for game.
        support.rate("com.example.mail", "u1", "slow");
        support.rate("com.example.game", "u1", "battery");
        support.rate("com.example.game", "u2", "popup", "other");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("notifyPackage", "com.example.game")).setup().get();
        // Before agreeing, the policy dialog is shown and cannot be cancelled, and no other screen
        // has been started.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Agreeing stores pre_policy = y, loads the apps, starts ScrollingActivity with
        // notifyPackage passed on, and finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("y", prefs.getString("pre_policy", "n"));
        Intent next = awaitTabs(activity);
        assertEquals(ScrollingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.game", next.getStringExtra("notifyPackage"));
        assertTrue(activity.isFinishing());

        AppListManager manager = AppListManager.getInstance();
        // newest use first; the hidden package is gone from both lists
        assertEquals(List.of("com.example.game", "com.example.mail"), names(manager.allApps));
        // by review count, most first; this app's own launcher entry is listed too
        List<String> launchable = names(manager.launchableApps);
        // Game with 2 reviews comes before mail with 1; the other two entries are settings and
        // this app, 4 in all.
        assertEquals(List.of("com.example.game", "com.example.mail"), launchable.subList(0, 2));
        assertFalse(launchable.contains("com.example.hidden"));
        assertEquals(4, launchable.size());
        assertEquals(2, manager.launchableApps.get(0).reviewCount);
        assertEquals(1, manager.launchableApps.get(1).reviewCount);
        // the server's "required" marks the app as a system app
        assertTrue(manager.findApp("com.android.settings").system);
        assertFalse(manager.launchableApps.get(0).system);

        // Game's stored row has a total of 2, with battery 1 from u1 and popup 1 from u2; slow
        // stays 0, since that pick was for mail.
        AppReviewData stored = support.review("com.example.game");
        assertEquals(2, stored.reviewTotalCount);
        assertEquals(1, stored.battery);
        assertEquals(1, stored.popup);
        assertEquals(0, stored.slow);
    }

    @Test
    public void privacyPolicyOpensThePageAndAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button opens the privacy page and shows a new dialog, leaving pre_policy at
        // n.
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://vendor.example/app/privacy_en.txt"), page.getData());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        assertEquals("n", prefs.getString("pre_policy", "n"));
    }

    @Test
    public void laterStartLoadsAtOnceEvenWithTheServerDown() throws Exception {
        // Already agreed, so no dialog appears. The server address points at a local port this
        // test treats as down, and the app list still loads with reviewCount 0.
        prefs.edit().putString("pre_policy", "y").commit();
        support.install("com.example.mail", "Mail", true, false, System.currentTimeMillis() - DAY);
        AppTestSupport.pointAt("http://127.0.0.1:9");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = awaitTabs(activity);
        assertEquals(ScrollingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("com.example.mail"), names(AppListManager.getInstance().allApps));
        assertEquals(0, AppListManager.getInstance().allApps.get(0).reviewCount);
    }

    @Test
    public void timeAgoTextFollowsTheLanguage() throws Exception {
        prefs.edit().putString("pre_policy", "y").commit();
        long now = System.currentTimeMillis();
        // Non-launchable apps last used 30 s, 5 min, 3 h, 2 days, 45 days and 400 days ago. The
        // list is newest first, and 45 days reads as 1month and 400 days as 1years.
        support.install("a.sec", "A", false, false, now - 30 * 1000L);
        support.install("a.min", "B", false, false, now - 5 * 60 * 1000L);
        support.install("a.hour", "C", false, false, now - 3 * 3600 * 1000L);
        support.install("a.day", "D", false, false, now - 2 * DAY);
        support.install("a.month", "E", false, false, now - 45 * DAY);
        support.install("a.year", "F", false, false, now - 400 * DAY);
        AppTestSupport.pointAt("http://127.0.0.1:9");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTabs(activity);
        List<String> texts = new ArrayList<>();
        for (AppInfo app : AppListManager.getInstance().allApps) texts.add(app.extraInfo);
        assertEquals(List.of("Runs 30sec ago", "Runs 5mins ago", "Runs 3hours ago", "Runs 2days ago",
                "Runs 1month ago", "Runs 1years ago"), texts);

        // A second activity under the Korean locale rebuilds the list; entry 1 is a.min, the
        // 5-minute one.
        Locale.setDefault(Locale.KOREAN);
        MainActivity korean = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTabs(korean);
        assertEquals("5분전에 실행함", AppListManager.getInstance().allApps.get(1).extraInfo);
    }

    @Test
    public void installationIdIsStoredOnlyOnSuccess() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh start stores an installation id once the id task succeeds. The test waits for
        // it, then feeds a failed task straight to onUniqueKeyReady and expects the stored id
        // unchanged.
        AppTestSupport.waitFor(() -> !prefs.getString("pre_unique_key", "").isEmpty());
        String id = prefs.getString("pre_unique_key", "");

        activity.onUniqueKeyReady(Tasks.forException(new Exception("offline")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(id, prefs.getString("pre_unique_key", ""));
    }

    @Test
    public void packageAddedWhileRunningIsRecorded() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Installed after the activity starts; the ACTION_PACKAGE_ADDED broadcast with package:
        // data is what records it, and idling the looper delivers it.
        support.install("com.example.newapp", "New app", true, false, 0);
        support.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The row is read straight from TB_APP_LIST through DatabaseHelper; try-with-resources
        // closes the cursor.
        try (Cursor c = DatabaseHelper.getInstance(support.app).getReadableDatabase().rawQuery(
                "SELECT APP_NAME FROM TB_APP_LIST WHERE PACKAGE_NAME = ?", new String[] {"com.example.newapp"})) {
            assertTrue(c.moveToFirst());
            assertEquals("New app", c.getString(0));
        }
    }
}
