/*
 * Exercises TaskList: drawer navigation between fragments in frame_container and the title that
 * follows it, links out of the app, refresh, Back handling, task taps that write to the auto-end
 * table, favourites and APK backup, the info pages, the status-bar notification setting and the
 * review prompt. Each test builds a fresh activity with start, which runs setup and then idles the
 * main looper. Drawer choices are passed straight to onNavigationItemSelected. Database effects
 * are checked with direct SQL through DatabaseHelper, and the status-bar entry through the
 * NotificationManager kept from setUp, as notification id 0.
 */
package com.evlavan.SmartTaskManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evlavan.SmartTaskManager.activity.SmartAppsActivity;
import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.fragment.AppBackupFragment;
import com.evlavan.SmartTaskManager.fragment.AppListFragment;
import com.evlavan.SmartTaskManager.fragment.ProcessListFragment;
import com.evlavan.SmartTaskManager.fragment.SettingsFragment;
import com.evlavan.SmartTaskManager.fragment.SystemInfoFragment;
import com.evlavan.SmartTaskManager.fragment.TaskListFragment;
import com.evlavan.SmartTaskManager.util.SizeFormatter;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// FontFitTextView, the title, fits its text by measuring it: legacy graphics measure characters, not pixels
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListTest {
    private AppTestSupport support;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
        notifications = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * setup() runs create, start and resume; the idle then lets the first page's transaction and
     * any posted start-up work finish.
     */
    private static TaskList start() {
        TaskList activity = Robolectric.buildActivity(TaskList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each drawer choice replaces whatever fragment sits in frame_container, so this returns the
     * page on screen.
     */
    private static Fragment page(TaskList activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The menu item comes from the real NavigationView, so ids missing from the menu give null;
     * the idle commits the fragment change.
     */
    private static void select(TaskList activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(TaskList activity) {
        return ((TextView) activity.findViewById(R.id.acionbar_title)).getText().toString();
    }

    /**
     * Valid only for pages whose root view is a ListView; any other page makes the cast throw.
     */
    private static ListView list(TaskList activity) {
        return (ListView) page(activity).getView();
    }

    /**
     * The package is bound as a parameter, while the table name is joined into the SQL.
     * moveToFirst is false on an empty cursor, so this is true when any row matches.
     * try-with-resources closes the cursor.
     */
    private boolean inTable(String table, String packageName) {
        try (Cursor c = DatabaseHelper.getInstance(support.app).getReadableDatabase()
                .rawQuery("SELECT 1 FROM " + table + " WHERE PACKAGE_NAME = ?", new String[] {packageName})) {
            return c.moveToFirst();
        }
    }

    /**
     * Walks every drawer page and back, the two outside links, the header link, refresh, and Back
     * on the task list.
     */
    @Test
    public void drawerScreensLinksAndBackToTheTaskList() {
        TaskList activity = start();
        assertTrue(page(activity) instanceof TaskListFragment);
        assertEquals("TASK LIST", title(activity));
        // the status-bar setting (default: on, with the icon) is broadcast at start
        assertNotNull(shadowOf(notifications).getNotification(0));
        // the launcher shortcut is made once in 50 days
        assertTrue(shadowOf(support.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        // The default 0 means no run date was stored, so a positive value shows the shortcut run
        // was recorded.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(support.app).getLong("PREFERENCE_SHORTCUT_RUN_DATE", 0) > 0);

        // Parallel arrays: items[i] opens pages[i] titled titles[i]. Back after each returns to
        // the task list, so every selection starts from there.
        int[] items = {R.id.left_main_menu_02, R.id.left_main_menu_03, R.id.left_main_menu_04, R.id.left_main_menu_05, R.id.left_main_menu_06};
        Class<?>[] pages = {AppListFragment.class, AppBackupFragment.class, ProcessListFragment.class, SystemInfoFragment.class, SettingsFragment.class};
        String[] titles = {"APP LIST", "APP BACKUP", "PROCESSES", "SYSTEM INFO", "SETTINGS"};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(pages[i], page(activity).getClass());
            assertEquals(titles[i], title(activity));
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page(activity) instanceof TaskListFragment);
            assertEquals("TASK LIST", title(activity));
        }

        // The appmanager entry opens a store page, and smartwhoapps opens SmartAppsActivity.
        select(activity, R.id.appmanager);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.evlavan.AppManager"), store.getData());
        select(activity, R.id.smartwhoapps);
        assertEquals(SmartAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.devGroup).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // refresh builds the page again
        View before = page(activity).getView();
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotSame shows that the page's view was rebuilt as a new object, not updated in
        // place.
        assertNotSame(before, page(activity).getView());

        // Back on the task list leaves the app
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * One tap adds the task to the auto-end table and a second tap removes it again.
     */
    @Test
    public void tappingATaskPutsItInTheAutoEndList() {
        ActivityManager am = (ActivityManager) support.app.getSystemService(Context.ACTIVITY_SERVICE);
        // A single running process gives the task list exactly one row, at position 0.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 4001, new String[] {"com.example.game"});
        shadowOf(am).setProcesses(List.of(game));
        TaskList activity = start();
        ListView tasks = list(activity);
        assertEquals(1, tasks.getCount());
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        assertTrue(inTable("TB_AUTO_END_LIST", "com.example.game"));
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        assertFalse(inTable("TB_AUTO_END_LIST", "com.example.game"));
    }

    /**
     * Covers the favourite mark from the app list and the APK copy made from the backup list.
     */
    @Test
    public void appListSetsFavouritesAndBackupCopiesTheApk() throws Exception {
        support.install("com.example.mail", "Mail", true, false, 0);
        String apk = support.app.getPackageManager().getApplicationInfo("com.example.mail", 0).sourceDir;
        // Three bytes are written to the APK path the package manager reports, so the backup's
        // size can be checked against 3.
        Files.write(new File(apk).toPath(), new byte[] {1, 2, 3});

        TaskList activity = start();
        select(activity, R.id.left_main_menu_02);
        ListView apps = list(activity);
        // Clicks by position with no view; indexOf finds the position from the label.
        apps.performItemClick(null, indexOf(apps, "Mail"), 0);
        assertTrue(inTable("TB_FAVORITE_APP_LIST", "com.example.mail"));
        // One tap records the app in both the favourites table and TB_APP_LIST.
        assertTrue(inTable("TB_APP_LIST", "com.example.mail"));

        select(activity, R.id.left_main_menu_03);
        ListView backups = list(activity);
        backups.performItemClick(null, indexOf(backups, "Mail"), 0);
        // The backup is named after the package with .apk, inside the directory SizeFormatter
        // reports.
        File copy = new File(SizeFormatter.getExternalPath(support.app), "com.example.mail.apk");
        assertEquals(3, copy.length());
    }

    /**
     * Items are compared with equals, so the adapter must hold label strings. A missing label
     * throws AssertionError naming it, so the test fails rather than erroring.
     */
    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) if (label.equals(list.getItemAtPosition(i))) return i;
        throw new AssertionError(label + " not listed");
    }

    /**
     * The full text is passed as the assert message, so a failure prints what the page actually
     * showed.
     */
    @Test
    public void processAndSystemInfoPagesShowFigures() {
        TaskList activity = start();
        select(activity, R.id.left_main_menu_04);
        String processes = textOf(activity);
        assertTrue(processes, processes.contains("PID"));
        select(activity, R.id.left_main_menu_05);
        String info = textOf(activity);
        assertTrue(info, info.startsWith("Memory: ") && info.contains("Battery: "));
    }

    /**
     * Both info pages are a ScrollView whose first child TextView holds all the text.
     */
    private static String textOf(TaskList activity) {
        android.widget.ScrollView scroll = (android.widget.ScrollView) page(activity).getView();
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void drawerSettingsChangeTheStatusBarNotification() {
        TaskList activity = start();
        select(activity, R.id.left_main_menu_06);
        assertNotNull(shadowOf(notifications).getNotification(0));
        // The value "0" turns the status-bar entry off; the change is picked up on commit, and the
        // idle lets the removal run.
        PreferenceManager.getDefaultSharedPreferences(support.app).edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "0").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(0));

        // "Close the settings" returns to the task list
        ((SettingsFragment) page(activity)).findPreference("finishAppSettings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof TaskListFragment);
    }

    /**
     * First launch gives no prompt; with the first-launch time backdated 8 days, the prompt shows.
     * Later resets the count, and Rate opens the store and marks the prompt done.
     */
    @Test
    public void reviewPromptAsksSevenDaysAfterTheFirstLaunch() {
        SharedPreferences prompt = support.app.getSharedPreferences("ReviewPrompt", Context.MODE_PRIVATE);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        // Backdating "first" by 8 days puts it past the seven-day mark.
        prompt.edit().putLong("first", System.currentTimeMillis() - 8 * AppTestSupport.DAY).commit();
        TaskList activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // remind later: the count starts again, so the next launch does not ask
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // reset() clears the remembered dialog, so the null check below sees only dialogs from the
        // next start.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());

        prompt.edit().putLong("first", System.currentTimeMillis() - 8 * AppTestSupport.DAY).commit();
        TaskList again = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.parse("market://details?id=com.evlavan.SmartTaskManager"), shadowOf(again).getNextStartedActivity().getData());
        // After the positive answer, "done" is true.
        assertTrue(prompt.getBoolean("done", false));
    }
}
