/*
 * Drives ScrollingActivity under Robolectric through its review, usage and optimize tabs, its
 * banners and exit dialog, and its notifyPackage deep link. setUp fills the AppListManager
 * singleton's launchableApps and allApps lists before any activity exists, so the adapters show
 * fixed data. Each test then calls start, which sets usage access, builds the activity and drains
 * the main looper. Rows are reached by laying out the RecyclerView by hand. Each list's adapter
 * holds one item more than its app list, and position 0 shows the tab title, so app rows start at
 * position 1.
 */
package com.evlavan.SmartTaskManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.info.AppInfo;
import app.info.AppListManager;
import app.ui.NoPermissionFragment;
import app.ui.OptimizeFragment;
import app.ui.adapter.ReviewAdapter;
import app.ui.adapter.UsageAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {
    /**
     * Created anew in each setUp and stopped in tearDown; its app field is the Application whose
     * preferences the banner tests write.
     */
    private AppTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
        // the lists as LoadAppsTask leaves them
        AppListManager manager = AppListManager.getInstance();
        // Game (12 reviews, not system) and Settings (3 reviews, system). The review tab shows
        // both plus the header, 3 items; with system apps hidden, only Game is left, 2 items.
        manager.launchableApps = new ArrayList<>(List.of(
                app("com.example.game", "Game", 12, false, null),
                app("com.android.settings", "Settings", 3, true, null)));
        // Source of the usage tab, in this order: Mail is row 1, and its extra text is what the
        // row shows as its time line.
        manager.allApps = new ArrayList<>(List.of(
                app("com.example.mail", "Mail", 5, false, "Runs 3hours ago"),
                app("com.example.game", "Game", 12, false, "Runs 2days ago")));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Fills an AppInfo through its public fields; extra becomes extraInfo and is null where the
     * list shows none.
     */
    private static AppInfo app(String packageName, String label, int reviews, boolean system, String extra) {
        AppInfo info = new AppInfo();
        info.packageName = packageName;
        info.label = label;
        info.reviewCount = reviews;
        info.system = system;
        info.extraInfo = extra;
        return info;
    }

    /**
     * Runs the tasks due on the paused main looper, so posted work such as adapter reloads and
     * page changes has landed before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Access is set before the build because the usage page is chosen while the activity is set
     * up; setup() drives create, start and resume, and idle() then flushes what those posted.
     */
    private ScrollingActivity start(boolean access, Intent intent) {
        support.grantUsageAccess(access);
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Switches without smooth scrolling so the change completes on idle. Only page 0 yields a
     * list: for any other page it looks up NO_ID and returns null, so callers use it there only
     * for the switch.
     */
    private static RecyclerView showPage(ScrollingActivity activity, int page) {
        activity.viewPager.setCurrentItem(page, false);
        idle();
        RecyclerView list = activity.findViewById(page == 0 ? R.id.tabRV : View.NO_ID);
        return page == 0 ? list : null;
    }

    /**
     * Under test the RecyclerView has no window to size it and makes no view holders until laid
     * out, so it is forced to 720x4000 pixels, tall enough for every row used here. A position
     * that was not laid out gives a null holder and a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the plain text only; any spans are lost, so span checks read the CharSequence
     * instead.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Covers the review tab from its list through the system-app filter, the settings and detail
     * links, and the refresh on a returned result.
     */
    @Test
    public void reviewsTabListsLaunchableAppsAndOpensTheDetail() throws Exception {
        ScrollingActivity activity = start(true, new Intent());
        showPage(activity, 0);
        ReviewAdapter adapter = activity.secondFragment.adapter;
        RecyclerView list = activity.secondFragment.tabRecycler;
        // Two launchable apps plus the header item.
        assertEquals(3, adapter.getItemCount());
        assertEquals("App reviews", text(row(list, 0), R.id.tabTitleTV));
        assertEquals("Game", text(row(list, 1), R.id.itemReviewTitleTV));
        // Kept as a CharSequence so the colour span survives for the check below.
        CharSequence count = ((TextView) row(list, 1).findViewById(R.id.itemReviewCountTV)).getText();
        assertEquals("12 people reviewed", count.toString());
        // the number alone is coloured
        Spanned spanned = (Spanned) count;
        // The first colour span ends at 2, which covers exactly the two digits of "12" and none of
        // " people reviewed".
        ForegroundColorSpan span = spanned.getSpans(0, count.length(), ForegroundColorSpan.class)[0];
        assertEquals(2, spanned.getSpanEnd(span));

        // the header switch reloads without system apps
        ((android.widget.CompoundButton) row(list, 0).findViewById(R.id.tabSwitch)).setChecked(true);
        // The reload is posted, so idle() comes before counting: Settings, the system app, drops
        // out, leaving the header and Game.
        idle();
        assertEquals(2, adapter.getItemCount());

        // The remove icon opens the system app-details screen, with the row's package as a
        // package: URI.
        row(list, 1).findViewById(R.id.itemReviewRemoveIV).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.example.game"), settings.getData());

        // Tapping the card opens DetailInfoActivity and passes the package in the packageName
        // extra.
        row(list, 1).findViewById(R.id.itemReviewCV).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.game", detail.getStringExtra("packageName"));

        // an OK result from the detail screen refreshes that row
        AppListManager.getInstance().launchableApps.get(0).reviewCount = 13;
        // The result names the package under pName, which the activity matches to the row it
        // redraws; the count is read again from the model, so 13 shows.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("pName", "com.example.game"));
        idle();
        assertEquals("13 people reviewed", text(row(list, 1), R.id.itemReviewCountTV));
    }

    /**
     * Same check under the ko locale: the number also comes first there, so the span again ends at
     * index 2.
     */
    @Test
    @Config(qualifiers = "ko")
    public void koreanCountColoursTheNumberAlone() {
        ScrollingActivity activity = start(true, new Intent());
        CharSequence count = ((TextView) row(showPage(activity, 0), 1).findViewById(R.id.itemReviewCountTV)).getText();
        assertEquals("12명이 리뷰함", count.toString());
        Spanned spanned = (Spanned) count;
        assertEquals(2, spanned.getSpanEnd(spanned.getSpans(0, count.length(), ForegroundColorSpan.class)[0]));
    }

    /**
     * Reads the usage list without calling showPage. Row 0 is the header, with tabHateIV GONE; row
     * 1 is Mail, showing its extraInfo as the time and its review count 5 as the count.
     */
    @Test
    public void usageTabListsAllAppsWithTimeAgo() {
        ScrollingActivity activity = start(true, new Intent());
        UsageAdapter adapter = activity.thirdFragment.adapter;
        RecyclerView list = activity.thirdFragment.tabRecycler;
        assertEquals(3, adapter.getItemCount());
        assertEquals("App usage", text(row(list, 0), R.id.tabTitleTV));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tabHateIV).getVisibility());
        assertEquals("Mail", text(row(list, 1), R.id.itemUsageTitleTV));
        assertEquals("Runs 3hours ago", text(row(list, 1), R.id.itemUsageTimeTV));
        assertEquals("5", text(row(list, 1), R.id.itemUsageCountTV));
    }

    /**
     * Without access the usage slot holds NoPermissionFragment, and the third fragment's adapter
     * is never created.
     */
    @Test
    public void withoutUsageAccessTheUsagePageAsksForIt() {
        ScrollingActivity activity = start(false, new Intent());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NoPermissionFragment));
        assertNull(activity.thirdFragment.adapter);

        activity.findViewById(R.id.npGrantTV).performClick();
        // the guide opens on top of the usage-access settings
        Intent guide = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UsageGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

        // Built from the captured intent; tapping its image finishes it.
        UsageGuideActivity guideActivity = Robolectric.buildActivity(UsageGuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.guideIV).performClick();
        assertTrue(guideActivity.isFinishing());

        // access granted while away: back on the tabs, the app starts again from MainActivity
        support.grantUsageAccess(true);
        // onResume is called directly so the access check runs again. With access now granted, the
        // activity starts MainActivity and finishes itself.
        activity.onResume();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Covers one run cut short by leaving the page, one run to completion, and a tap on a finished
     * run.
     */
    @Test
    public void optimizeRunsToTheEndAndLeavingResets() throws Exception {
        ScrollingActivity activity = start(true, new Intent());
        // Page 2 holds the optimize fragment; showPage returns null here, and only the page switch
        // matters.
        showPage(activity, 2);
        OptimizeFragment optimize = activity.fourthFragment;
        // The run advances away from the main looper, so the test polls with waitFor rather than
        // idling.
        optimize.progressBar.performClick();
        AppTestSupport.waitFor(() -> optimize.progress >= 10);
        assertEquals("Optimizing", optimize.stateText.getText().toString());
        // leaving the page cancels the run and resets it
        optimize.onPause();
        AppTestSupport.waitFor(() -> optimize.progressText.getText().toString().equals("0%"));
        assertEquals("Tap to start", optimize.stateText.getText().toString());

        // A second run, left alone, ends with the task FINISHED and the text at 100%.
        optimize.progressBar.performClick();
        AppTestSupport.waitFor(() -> optimize.task.getStatus() == android.os.AsyncTask.Status.FINISHED
                && optimize.progressText.getText().toString().equals("100%"));
        assertEquals("Complete", optimize.stateText.getText().toString());
        // After completion, pausing and tapping again leave progress at 100: a finished run is
        // neither reset nor started again.
        optimize.onPause();
        optimize.progressBar.performClick();
        idle();
        assertEquals(100, optimize.progress);
    }

    /**
     * Checks the two-way link: selecting tab 2 moves the pager, and moving the pager to 0 moves
     * the tab selection.
     */
    @Test
    public void tabsAndPagesStayInStep() {
        ScrollingActivity activity = start(true, new Intent());
        // The activity opens on tab position 1.
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        activity.tabLayout.selectTab(activity.tabLayout.getTabAt(2));
        idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(0, false);
        idle();
        assertEquals(0, activity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void bannersFromPreferencesShowAndBackAsksBeforeExit() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below to build the banner
        // URLs.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        // Every path gets the same PNG bytes with status 200. The length is given up front, so the
        // body is sent with a fixed length rather than chunked.
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        // commit() writes synchronously before start, so the activity reads all four banner keys
        // during setup; bannerUrl is the page each banner opens.
        support.app.getSharedPreferences("LpSDK", Context.MODE_PRIVATE).edit()
                .putString("bannerLine", base + "/line.png").putString("bannerNoti", base + "/noti.png")
                .putString("bannerDialog", base + "/dialog.png").putString("bannerUrl", "http://ads.example/landing").commit();
        // The finally block stops the server even when an assertion fails, so the port is not left
        // bound.
        try {
            ScrollingActivity activity = start(true, new Intent());
            View line = activity.findViewById(R.id.tempLineIv);
            assertEquals(View.VISIBLE, line.getVisibility());
            line.performClick();
            assertEquals(Uri.parse("http://ads.example/landing"), shadowOf(activity).getNextStartedActivity().getData());

            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification banner is posted under id 3088.
            assertNotNull(shadowOf(notifications).getNotification(3088));

            // With a dialog banner set, Back shows the exit dialog instead of finishing.
            activity.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            // The dialog's image opens the same landing page, No closes the dialog and keeps the
            // activity, and Yes (below) finishes it.
            exit.findViewById(R.id.tempiv1).performClick();
            assertEquals(Uri.parse("http://ads.example/landing"), shadowOf(activity).getNextStartedActivity().getData());
            exit.findViewById(R.id.tempTvNo).performClick();
            assertFalse(exit.isShowing());
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.tempTvYes).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            images.stop(0);
        }
    }

    /**
     * The values "no", "n" and "none" each switch one banner off. With no dialog banner, Back
     * finishes at once and no dialog is shown.
     */
    @Test
    public void bannersSetToNoStayOff() {
        support.app.getSharedPreferences("LpSDK", Context.MODE_PRIVATE).edit()
                .putString("bannerLine", "no").putString("bannerNoti", "n").putString("bannerDialog", "none").commit();
        ScrollingActivity activity = start(true, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.tempLineIv).getVisibility());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(3088));
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each pass builds a new activity, so the detail screen must open both with and without usage
     * access.
     */
    @Test
    public void notifyPackageOpensItsDetailWithOrWithoutAccess() throws Exception {
        for (boolean access : new boolean[] {true, false}) {
            ScrollingActivity activity = start(access, new Intent().putExtra("notifyPackage", "com.example.game"));
            // The detail activity starts after setup, from the application context; peek polls
            // without consuming the intent, and get then takes it.
            AppTestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
            Intent detail = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("com.example.game", detail.getStringExtra("packageName"));
        }
    }
}
