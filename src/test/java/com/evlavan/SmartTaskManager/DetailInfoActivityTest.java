/*
 * Drives DetailInfoActivity against a local review server and the Room database. setUp rates
 * com.example.game twice on the server, lists it as the only launchable app and stores its review
 * row. open builds the screen and waits for the spinner to go. Tests then click category rows and
 * the rating button and check counts, status text, button background, stored row and result.
 */
package com.evlavan.SmartTaskManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.info.AppInfo;
import app.info.AppListManager;
import app.review.db.AppReviewData;
import app.review.db.ReviewDao;
import com.evlavan.SmartTaskManager.db.AppReviewDatabase;

@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {
    private AppTestSupport support;
    private AppInfo game;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
        support.startServer("", "");
        // Server ratings: u1 picks slow and battery, u2 picks slow, giving slow 2 and battery 1.
        support.rate("com.example.game", "u1", "slow", "battery");
        support.rate("com.example.game", "u2", "slow");
        game = new AppInfo();
        game.packageName = "com.example.game";
        game.label = "Game";
        game.reviewCount = 2;
        // Replaces the loaded list with just this app; unknownPackageClosesTheScreen relies on any
        // other package being absent.
        AppListManager.getInstance().launchableApps = new ArrayList<>(List.of(game));
        // the row that LoadAppsTask stored from applist.php
        AppReviewData row = new AppReviewData();
        row.packageName = "com.example.game";
        row.reviewTotalCount = 2;
        row.slow = 2;
        row.battery = 1;
        ReviewDao dao = AppReviewDatabase.getDatabase(support.app).getReviewDao();
        // Room rejects queries on the main thread, so the insert runs on an executor and get waits
        // for it.
        Executors.newSingleThreadExecutor().submit(() -> dao.insert(row)).get();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private DetailInfoActivity open(String packageName) throws Exception {
        DetailInfoActivity activity = Robolectric.buildActivity(DetailInfoActivity.class,
                new Intent().putExtra("packageName", packageName)).setup().get();
        AppTestSupport.waitFor(() -> activity.progressView.getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Index into the category counters; the asserts show 0 as slow, 1 as battery, 3 as tooOften
     * and 4 as popup.
     */
    private static String count(DetailInfoActivity activity, int item) {
        return activity.itemCounts[item].getText().toString();
    }

    private static int background(DetailInfoActivity activity) {
        // The drawable resource behind the rating button's background: grey or primary, as each
        // test expects for its state.
        return shadowOf(activity.ratingView.getBackground()).getCreatedFromResId();
    }

    @Test
    public void rateTwoCategoriesAndSubmit() throws Exception {
        DetailInfoActivity activity = open("com.example.game");
        // Counts come from the server ratings: slow 2, battery 1, item 2 none; with nothing picked
        // the button is grey.
        assertEquals("2", count(activity, 0));
        assertEquals("1", count(activity, 1));
        assertEquals("0", count(activity, 2));
        assertEquals("2 people reviewed Game", activity.statusView.getText().toString());
        assertEquals(R.drawable.grey_round_10dp, background(activity));

        activity.itemLayouts[0].performClick();
        activity.itemLayouts[4].performClick();
        assertEquals(R.drawable.primary_round_10dp, background(activity));

        // Submitting slow and popup moves slow from 2 to 3, popup from 0 to 1 and the total from 2
        // to 3, and the button turns grey again.
        activity.ratingView.performClick();
        AppTestSupport.waitFor(() -> !activity.loading && ShadowDialog.getLatestDialog() != null);
        assertEquals("3", count(activity, 0));
        assertEquals("1", count(activity, 4));
        assertEquals("Thanks for your review!", activity.statusView.getText().toString());
        assertEquals(R.drawable.grey_round_10dp, background(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirmTV);
        confirm.performClick();

        // The stored row and the listed app follow the same totals, and the result carries the
        // package under pName.
        AppReviewData stored = support.review("com.example.game");
        assertEquals(3, stored.reviewTotalCount);
        assertEquals(3, stored.slow);
        assertEquals(1, stored.popup);
        assertEquals(3, game.reviewCount);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.example.game", shadowOf(activity).getResultIntent().getStringExtra("pName"));
    }

    @Test
    public void neverRatedAppGetsItsRowFromTheAppListAndCanBeRated() throws Exception {
        // a later start: LoadAppsTask asks applist.php about every launchable app, this one too
        support.app.getSharedPreferences("DxClean", 0).edit().putString("pre_policy", "y").commit();
        // Policy marked agreed, so MainActivity skips its dialog and loads at once. The test waits
        // for it to start its next screen before reading this app's stored row, which shows 0
        // reviews.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        String own = support.app.getPackageName();
        assertEquals(0, support.review(own).reviewTotalCount);

        DetailInfoActivity activity = open(own);
        assertEquals("0 people reviewed Smart Task Manager", activity.statusView.getText().toString());
        // Item 3 is tooOften: one pick raises the stored count and the app's reviewCount from 0 to
        // 1.
        activity.itemLayouts[3].performClick();
        activity.ratingView.performClick();
        AppTestSupport.waitFor(() -> !activity.loading && ShadowDialog.getLatestDialog() != null);
        assertEquals("1", count(activity, 3));
        assertEquals(1, support.review(own).tooOften);
        assertEquals(1, AppListManager.getInstance().findApp(own).reviewCount);
        assertEquals(own, shadowOf(activity).getResultIntent().getStringExtra("pName"));
    }

    @Test
    public void ownEarlierRatingLoadsAndUnpickingItTurnsTheButtonOff() throws Exception {
        // Makes this installation u2, whose server rating was slow alone, so the screen loads that
        // pick and the thanks text.
        support.app.getSharedPreferences("DxClean", 0).edit().putString("pre_unique_key", "u2").commit();
        DetailInfoActivity activity = open("com.example.game");
        assertTrue(activity.selections.get("slow"));
        assertEquals("Thanks for your review!", activity.statusView.getText().toString());

        // Adding battery makes the picks differ from the loaded rating, which turns the button
        // primary; removing it again returns the button to grey.
        activity.itemLayouts[1].performClick();
        assertEquals(R.drawable.primary_round_10dp, background(activity));
        activity.itemLayouts[1].performClick();
        assertEquals(R.drawable.grey_round_10dp, background(activity));
        // unpicking everything leaves nothing to submit
        activity.itemLayouts[0].performClick();
        assertEquals(R.drawable.grey_round_10dp, background(activity));
    }

    @Test
    public void unknownPackageClosesTheScreen() throws Exception {
        // a screen that finishes in onCreate is not started or resumed
        assertTrue(Robolectric.buildActivity(DetailInfoActivity.class,
                new Intent().putExtra("packageName", "com.example.unknown")).create().get().isFinishing());
    }

    @Test
    public void serverDownStopsTheSpinnerAndChangesNothing() throws Exception {
        // With the server stopped, the load fails: the spinner still goes and counts show 0, not
        // the stored row's 2.
        support.server.stop();
        DetailInfoActivity activity = open("com.example.game");
        assertEquals(View.INVISIBLE, activity.progressView.getVisibility());
        assertEquals("0", count(activity, 0));

        activity.itemLayouts[2].performClick();
        activity.ratingView.performClick();
        AppTestSupport.waitFor(() -> !activity.loading);
        assertEquals(View.INVISIBLE, activity.progressView.getVisibility());
        // The failed submit leaves the stored total at 2, the listed reviewCount at 2 and the
        // result cancelled.
        assertEquals(2, support.review("com.example.game").reviewTotalCount);
        assertEquals(2, game.reviewCount);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backAndRemoveIcons() throws Exception {
        DetailInfoActivity activity = open("com.example.game");
        // Remove starts an intent whose data is package:<name>; back finishes the screen.
        activity.removeView.performClick();
        assertEquals("package:com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.backView.performClick();
        assertTrue(activity.isFinishing());
    }
}
