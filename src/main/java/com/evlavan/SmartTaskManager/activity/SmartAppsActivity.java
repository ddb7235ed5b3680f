/*
 * Shows a screen of tappable rows that either open another app through AppLinks or share this app.
 * onCreate inflates the layout, looks up the eleven rows and registers this activity as the click
 * listener of each one, so every tap goes through onClick, which dispatches on the tapped view's
 * id. onCreate also builds the analytics tracker that onResume uses, because the lifecycle always
 * runs onCreate before the first onResume. Leaving by back press or by opening a link plays a fade
 * transition.
 */
package com.evlavan.SmartTaskManager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.Logger;
import com.evlavan.SmartTaskManager.util.AppLinks;

/**
 * One listener serves all rows, so adding a row needs three things to match: a field, a
 * setOnClickListener call in onCreate, and a case in onClick with the same id.
 */
public class SmartAppsActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;

    /**
     * Each row is bound in onCreate from the id of the same name in R.layout.smart_apps and then
     * given this activity as its click target.
     */
    LinearLayout currencyConverterLink;
    LinearLayout taskManagerLink;
    LinearLayout appManagerLink;
    LinearLayout fileManagerLink;
    LinearLayout notesLink;
    LinearLayout quickSettingsLink;
    LinearLayout translateFreeLink;
    LinearLayout smartCalculatorLink;
    LinearLayout smartCameraLink;
    LinearLayout dDayManagerLink;
    LinearLayout appShareLink;

    Context appContext;
    GoogleAnalytics analytics;
    /**
     * Created in onCreate from R.xml.analytics_config and used in onResume, so it is non-null by
     * the time any screen view is sent.
     */
    Tracker analyticsTracker;

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called after finish so that the closing animation replaces
        // the default one: fade for the screen that appears and hold for this one.
        this.finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * on Click button
     */
    @Override
    public void onClick(View v) {
        // The view id decides the action. Any id without a case falls to default and does nothing.
        switch (v.getId()) {

            case R.id.linearLinkCurrencyConverter:
                AppLinks.openCurrencyConverter(SmartAppsActivity.this);
                // The transition call follows the launch so it applies to the activity that
                // AppLinks opens. Each open case repeats this pair of calls.
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkTaskManager:
                AppLinks.openTaskManager(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkAppManager:
                AppLinks.openAppManager(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkFileManager:
                AppLinks.openFileManager(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkNotes:
                AppLinks.openNotes(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkQuickSettings:
                AppLinks.openQuickSettings(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkTranslateFree:
                AppLinks.openTranslateFree(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkSmartCalculator:
                AppLinks.openSmartCalculator(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkSmartCamera:
                AppLinks.openSmartCamera(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkDDayManager:
                AppLinks.openDDayManager(SmartAppsActivity.this);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;

            case R.id.linearLinkAppShare:
                // The share case runs without overridePendingTransition, so the default system
                // animation is used for whatever share UI appears.
                AppLinks.shareApp(SmartAppsActivity.this);
                break;

            default:
                break;
        }
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by
     * <code>onStart()</code>.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("SmartAppsActivity", "STM", "onCreate");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = this.getApplicationContext();
        setContentView(R.layout.smart_apps);

        //
        // prefs
        //
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The lookups need the matching ids to exist in R.layout.smart_apps. A missing id returns
        // null, and the setOnClickListener calls below would then throw.
        currencyConverterLink = findViewById(R.id.linearLinkCurrencyConverter);
        taskManagerLink = findViewById(R.id.linearLinkTaskManager);
        appManagerLink = findViewById(R.id.linearLinkAppManager);
        fileManagerLink = findViewById(R.id.linearLinkFileManager);

        notesLink = findViewById(R.id.linearLinkNotes);
        quickSettingsLink = findViewById(R.id.linearLinkQuickSettings);
        translateFreeLink = findViewById(R.id.linearLinkTranslateFree);
        smartCalculatorLink = findViewById(R.id.linearLinkSmartCalculator);


        smartCameraLink = findViewById(R.id.linearLinkSmartCamera);
        dDayManagerLink = findViewById(R.id.linearLinkDDayManager);
        appShareLink = findViewById(R.id.linearLinkAppShare);

        // Registration is what connects each row to onClick. A row that is found here but never
        // registered would ignore taps.
        currencyConverterLink.setOnClickListener(this);
        taskManagerLink.setOnClickListener(this);
        appManagerLink.setOnClickListener(this);
        fileManagerLink.setOnClickListener(this);

        notesLink.setOnClickListener(this);
        quickSettingsLink.setOnClickListener(this);
        translateFreeLink.setOnClickListener(this);
        smartCalculatorLink.setOnClickListener(this);


        smartCameraLink.setOnClickListener(this);
        dDayManagerLink.setOnClickListener(this);
        appShareLink.setOnClickListener(this);

        // The application context is used so the analytics singleton does not hold this activity.
        analytics = GoogleAnalytics.getInstance(appContext);
        analyticsTracker = analytics.newTracker(R.xml.analytics_config);
    }

    /**
     * This and the other remaining lifecycle overrides only log and then call super.
     */
    @Override
    protected void onDestroy() {
        Logger.log("SmartAppsActivity", "STM", "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.log("SmartAppsActivity", "STM", "onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.log("SmartAppsActivity", "STM", "onResume()");
        super.onResume();
        // A screen view with this fixed label is sent on every resume, so each return to this
        // screen counts as a new view, not only the first showing.
        String screenLabel = "STM#SmartAppsActivity";
        Logger.log("SmartAppsActivity", "STM", "onResume()" + screenLabel);
        analyticsTracker.setScreenName(screenLabel);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onStart() {
        Logger.log("SmartAppsActivity", "STM", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.log("SmartAppsActivity", "STM", "onStop()");
        super.onStop();
    }
}
