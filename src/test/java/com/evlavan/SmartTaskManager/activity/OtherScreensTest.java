/*
 * Checks the secondary screens: the two lists of links to other apps, SystemDetails and
 * AppSettings. The fixed qualifier gives a 360dp wide screen at xhdpi (density 2), that is 360 × 2
 * = 720 pixels, which SystemDetails reports. The helpers click a row and return the data URI of
 * the activity it started, or unwrap a chooser to the intent inside it.
 */
package com.evlavan.SmartTaskManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evlavan.SmartTaskManager.AppTestSupport;
import com.evlavan.SmartTaskManager.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtherScreensTest {
    private AppTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * If the click starts nothing, getNextStartedActivity returns null and the getData call
     * throws.
     */
    private static Uri clicked(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    /**
     * Shares go through a chooser; the intent actually shared is the one held in EXTRA_INTENT.
     */
    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void smartAppsRowsOpenTheirStorePagesAndShare() {
        // The hit count is taken first, so index hits is the first hit sent by this activity; its
        // &cd field holds the screen name.
        int hits = GoogleAnalytics.getInstance(support.app).getHits().size();
        SmartAppsActivity activity = Robolectric.buildActivity(SmartAppsActivity.class).setup().get();
        assertEquals("STM#SmartAppsActivity", GoogleAnalytics.getInstance(support.app).getHits().get(hits).get("&cd"));
        assertEquals(Uri.parse("market://details?id=com.evlavan.CurrencyConverter"), clicked(activity, R.id.linearLinkCurrencyConverter));
        assertEquals(Uri.parse("market://details?id=com.evlavan.SmartTaskManager"), clicked(activity, R.id.linearLinkTaskManager));
        // These rows are checked only for a market scheme, not for their exact package.
        int[] rows = {R.id.linearLinkAppManager, R.id.linearLinkFileManager, R.id.linearLinkNotes, R.id.linearLinkQuickSettings,
                R.id.linearLinkTranslateFree, R.id.linearLinkSmartCalculator, R.id.linearLinkSmartCamera, R.id.linearLinkDDayManager};
        for (int row : rows) assertEquals("market", clicked(activity, row).getScheme());
        activity.findViewById(R.id.linearLinkAppShare).performClick();
        assertEquals(Intent.ACTION_SEND, shared(activity).getAction());
    }

    @Test
    public void smartWhoRowsOpenLinksAndRecommend() {
        SmartWhoApps activity = Robolectric.buildActivity(SmartWhoApps.class).setup().get();
        assertEquals(Uri.parse("market://details?id=com.evlavan.SmartCalculator"), clicked(activity, R.id.linearLink01));
        for (int row : new int[] {R.id.linearLink02, R.id.linearLink04, R.id.linearLink05, R.id.linearLink06,
                R.id.linearLink07, R.id.linearLink08}) {
            assertEquals("market", clicked(activity, row).getScheme());
        }
        // The last row shares a recommendation whose text begins with the app's name.
        activity.findViewById(R.id.linearLink09).performClick();
        Intent recommend = shared(activity);
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).startsWith("I use Smart Task Manager"));
    }

    @Test
    public void systemDetailsShowsDeviceTextsWithoutAnAd() throws Exception {
        AppTestSupport.linkSystemTools();
        // The screen is built once per ad kind, "3" and "1"; in both, no ad is filled and the ad
        // area stays GONE.
        for (String adKind : new String[] {"3", "1"}) {
            PreferenceManager.getDefaultSharedPreferences(support.app).edit().putString("PREFERENCE_AD_KIND", adKind).commit();
            SystemDetails activity = Robolectric.buildActivity(SystemDetails.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((TextView) activity.findViewById(R.id.View01)).getText().toString().contains("os.name : "));
            assertTrue(((TextView) activity.findViewById(R.id.View02)).getText().toString().startsWith("Linux version"));
            assertTrue(((TextView) activity.findViewById(R.id.View04)).getText().toString().startsWith("MemTotal:"));
            assertTrue(((TextView) activity.findViewById(R.id.View05)).getText().toString().startsWith("Filesystem"));
            // 720 pixels follows from the class's screen qualifier.
            assertTrue(((TextView) activity.findViewById(R.id.View06)).getText().toString().startsWith("Width : 720 pixels"));
            // no ad is filled, so the ad area stays hidden
            assertEquals(View.GONE, activity.findViewById(R.id.adWholeLayout).getVisibility());
        }
        SystemDetails activity = Robolectric.buildActivity(SystemDetails.class).setup().get();
        // Menu id 1008 shares, id 11 opens SmartAppsActivity, and home finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(1008));
        assertEquals(Intent.ACTION_SEND, shared(activity).getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(11));
        assertEquals(SmartAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appSettingsBroadcastTheStatusBarSettingAndClose() {
        NotificationManager notifications = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSettings activity = Robolectric.buildActivity(AppSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The value "2" posts status-bar notification 0, and "0" removes it; each commit is
        // followed by an idle so the change runs.
        PreferenceManager.getDefaultSharedPreferences(support.app).edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(0));
        PreferenceManager.getDefaultSharedPreferences(support.app).edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "0").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(0));

        // AppSettings uses the framework fragment manager, and its fragment sits in
        // android.R.id.content.
        AppSettingsFragment fragment = (AppSettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        android.preference.Preference finish = fragment.findPreference("finishAppSettings");
        // The click listener is called directly instead of clicking a view, so the test needs no
        // preference list laid out.
        finish.getOnPreferenceClickListener().onPreferenceClick(finish);
        assertTrue(activity.isFinishing());
    }
}
