/*
 * Robolectric tests of the home-screen widgets and their colour dialogs. For each provider,
 * check() creates a widget through the shadow AppWidgetManager and sends APPWIDGET_UPDATE. It then
 * finds the alarm aimed at the update service and clears the static managers and contexts to
 * imitate a new process. After running the service and a CLICK_RELOAD, it matches one text view
 * against a pattern and checks the tap target and the once-a-day analytics hit.
 * ProviderUpdateShadow is installed so that updates sent by provider reach the created widget's
 * view.
 */
package com.evlavan.SmartTaskManager.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlavan.SmartTaskManager.AppTestSupport;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.TaskList;
import com.evlavan.SmartTaskManager.activity.WidgetColorDialog2;
import com.evlavan.SmartTaskManager.activity.WidgetColorDialog3;
import com.evlavan.SmartTaskManager.db.DatabaseHelper;
import com.evlavan.SmartTaskManager.service.ExternalAppsReceiver;
import com.evlavan.SmartTaskManager.util.SizeFormatter;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderUpdateShadow.class)
public class WidgetsTest {
    private AppTestSupport support;
    /**
     * Shadow of the app's AppWidgetManager; createWidget and getViewFor give a real view that
     * RemoteViews updates are applied to.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        support = new AppTestSupport();
        widgets = shadowOf(AppWidgetManager.getInstance(support.app));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** A restarted process: the managers and contexts that onUpdate and configure stored are gone. */
    private static void restart(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Only fields typed exactly AppWidgetManager or Context are cleared;
                // field.set(null, null) works only on static fields and throws
                // NullPointerException on an instance field of those types.
                if (AppWidgetManager.class.equals(field.getType()) || Context.class.equals(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** One widget: APPWIDGET_UPDATE schedules the update service, whose start fills the view, as
     * CLICK_RELOAD does again, both also in a restarted process; a tap opens TaskList; the
     * analytics hit goes once a day. */
    private View check(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service,
                       int textId, String expected) throws Exception {
        // Hits are counted before the widget exists, so the check below can require exactly one
        // new hit.
        int hits = GoogleAnalytics.getInstance(support.app).getHits().size();
        int id = widgets.createWidget(provider, layout);
        View view = widgets.getViewFor(id);
        AppWidgetProvider receiver = widgets.getAppWidgetProviderFor(id);
        receiver.onReceive(support.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Runs whatever the update posted to the main looper before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        String name = provider.getSimpleName();

        AlarmManager alarms = (AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms from earlier widgets stay in the list, so only one whose PendingIntent
            // targets this service's class name counts.
            scheduled |= shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName());
        }
        assertTrue(name + " schedules " + service.getSimpleName(), scheduled);

        // the alarm starts the service at once, which draws the widget
        restart(provider, service);
        Robolectric.buildService(service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + ": " + text(view, textId), Pattern.matches(expected, text(view, textId)));

        ((TextView) view.findViewById(textId)).setText("");
        restart(provider, service);
        receiver.onReceive(support.app, new Intent("CLICK_RELOAD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " redrawn on CLICK_RELOAD", Pattern.matches(expected, text(view, textId)));

        // LinearLayout01 is the tap target in every layout checked here, and its click must start
        // TaskList.
        view.findViewById(R.id.LinearLayout01).performClick();
        Intent tap = shadowOf(support.app).getNextStartedActivity();
        assertEquals(name, TaskList.class.getName(), tap.getComponent().getClassName());

        // the hit is sent on the first update of the day only
        assertEquals(name, hits + 1, GoogleAnalytics.getInstance(support.app).getHits().size());
        // A second update on the same day leaves the count at hits + 1.
        receiver.onReceive(support.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        assertEquals(name, hits + 1, GoogleAnalytics.getInstance(support.app).getHits().size());
        return view;
    }

    @Test
    public void eachWidgetFillsRefreshesAndOpensTheTaskList() throws Exception {
        // Sizes such as "1.5 GB" or "512 MB"; times such as "12:05" anywhere in the text.
        String size = "[0-9.,]+ ?[kMGT]?B";
        String time = ".*[0-9]{1,2}:[0-9]{2}.*";
        check(WidgetProvider01.class, R.layout.widget_layout01, WidgetUpdateService01.class, R.id.widget_textview_04, size);
        check(WidgetProvider02.class, R.layout.widget_layout02, WidgetUpdateService02.class, R.id.widget_textview_06, size);
        check(WidgetProvider03.class, R.layout.widget_layout03, WidgetUpdateService03.class, R.id.widget_textview_04, size);
        View widget04 = check(WidgetProvider04.class, R.layout.widget_layout04, WidgetUpdateService04.class, R.id.widget_textview_02, time);
        View widget05 = check(WidgetProvider05.class, R.layout.widget_layout05, WidgetUpdateService05.class, R.id.widget_textview_06, "[0-9]+EA / [0-9]+EA");
        // Total RAM is the first line of /proc/meminfo
        String memTotal = new java.util.Scanner(new java.io.File("/proc/meminfo")).nextLine().replaceAll("[^0-9]", "");
        // meminfo gives kB, so "MemTotal: 8000000 kB" becomes 8000000 * 1024 = 8192000000 bytes,
        // which widget 04 and the first half of widget 05 must show.
        long totalBytes = Long.parseLong(memTotal) * 1024;
        assertEquals(SizeFormatter.format(support.app, totalBytes), text(widget04, R.id.widget_textview_06));
        assertTrue(text(widget05, R.id.widget_textview_08).startsWith(SizeFormatter.formatSize(support.app, totalBytes) + " / "));

        // Widget 08 lists favourites: the app is installed, added to TB_APP_LIST through the
        // package-added receiver, then marked as a favourite, so its label Mail is shown.
        support.install("com.example.mail", "Mail", true, false, 0);
        new ExternalAppsReceiver().onReceive(support.app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.mail")));
        ContentValues favourite = new ContentValues();
        favourite.put("PACKAGE_NAME", "com.example.mail");
        DatabaseHelper.getInstance(support.app).insert("test", "TB_FAVORITE_APP_LIST", favourite);
        check(WidgetProvider08.class, R.layout.widget_layout08, WidgetUpdateService08.class, R.id.widget_text_01, "Mail");

        // Widget 12 shows the stored fill rate as a percentage, so 64 becomes "64%"; its second
        // value only needs one to three digits and a percent sign.
        PreferenceManager.getDefaultSharedPreferences(support.app).edit().putInt("PREFERENCE_BATT_CURRENT_FILLRATE", 64).commit();
        View widget12 = check(WidgetProvider12.class, R.layout.widget_layout12, WidgetUpdateService12.class, R.id.textValueWidget01, "64%");
        assertTrue(text(widget12, R.id.textValueWidget02), text(widget12, R.id.textValueWidget02).matches("[0-9]{1,3}%"));
    }

    @Test
    public void colourDialogsStoreTheTappedColourAndClose() {
        WidgetColorDialog2 dialog2 = Robolectric.buildActivity(WidgetColorDialog2.class).setup().get();
        dialog2.findViewById(R.id.c2).performClick();
        // Tapping c2 stores the colour int -769226 under PREFERENCE_WIDGET_COLOR2 and finishes the
        // dialog.
        assertEquals(-769226, PreferenceManager.getDefaultSharedPreferences(support.app).getInt("PREFERENCE_WIDGET_COLOR2", 0));
        assertTrue(dialog2.isFinishing());

        WidgetColorDialog3 dialog3 = Robolectric.buildActivity(WidgetColorDialog3.class).setup().get();
        // Dialog 3 stays open until a colour is tapped; c16 writes PREFERENCE_WIDGET_COLOR3 only
        // and leaves COLOR2 at the value dialog 2 stored.
        assertFalse(dialog3.isFinishing());
        ((Button) dialog3.findViewById(R.id.c16)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(support.app).contains("PREFERENCE_WIDGET_COLOR3"));
        assertEquals(-769226, PreferenceManager.getDefaultSharedPreferences(support.app).getInt("PREFERENCE_WIDGET_COLOR2", 0));
        assertTrue(dialog3.isFinishing());
    }
}
