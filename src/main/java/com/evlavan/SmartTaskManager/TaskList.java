/*
 * Main activity of the app: a drawer screen that shows one fragment at a time in frame_container
 * and sends each drawer pick either to a fragment swap or to another screen. onCreate builds the
 * toolbar, drawer and header, puts in the task list fragment, broadcasts the stored status bar
 * settings, sets up a review dialog and starts loading an interstitial ad, which
 * showInterstitialAd later shows only once it has loaded. Back returns any other fragment to the
 * task list before leaving the activity. onStart reads the preferences set in onCreate and sends a
 * launcher shortcut request when more than 50 days have passed since the stored run date.
 */
package com.evlavan.SmartTaskManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evlavan.SmartTaskManager.activity.AppSettings;
import com.evlavan.SmartTaskManager.activity.SmartAppsActivity;
import com.evlavan.SmartTaskManager.fragment.AppBackupFragment;
import com.evlavan.SmartTaskManager.fragment.AppListFragment;
import com.evlavan.SmartTaskManager.fragment.ProcessListFragment;
import com.evlavan.SmartTaskManager.fragment.SettingsFragment;
import com.evlavan.SmartTaskManager.fragment.SystemInfoFragment;
import com.evlavan.SmartTaskManager.fragment.TaskListFragment;
import com.evlavan.SmartTaskManager.rating.ReviewPrompt;
import com.evlavan.SmartTaskManager.util.AppLinks;
import com.evlavan.SmartTaskManager.util.AppTextUtils;
import com.evlavan.SmartTaskManager.util.FontFitTextView;
import com.evlavan.SmartTaskManager.util.Logger;

import java.util.Locale;

public class TaskList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "TaskList";
    private static final String TAG_STM = "STM";
    /**
     * Key for the epoch millis of the last shortcut request; when missing it reads as 0, so the
     * first onStart always qualifies.
     */
    private static final String PREFERENCE_SHORTCUT_RUN_DATE = "PREFERENCE_SHORTCUT_RUN_DATE";
    /**
     * The appearance and status bar keys hold numbers stored as strings, which onCreate parses to
     * ints.
     */
    private static final String PREFERENCE_APPEARANCE = "PREFERENCE_APPEARANCE";
    private static final String PREFERENCE_STATUSBAR_INTEGRATION = "PREFERENCE_STATUSBAR_INTEGRATION";
    private static final String PREFERENCE_INVERSE_VIEW_COLOR = "PREFERENCE_INVERSE_VIEW_COLOR";

    /**
     * Labels from R.array.nav_drawer_items; selectNavItem indexes into this array, so its index
     * must be below the array length.
     */
    String[] navDrawerItems;
    private String[] navDrawerLabels;

    LayoutInflater mInflater;
    View actionBarView;
    /**
     * Tag of the fragment chosen in onNavigationItemSelected; it picks when the interstitial is
     * shown and is the tag the fragment is registered under.
     */
    private String currentFragmentTag;


    /**
     * Cached copy of the stored run date, reloaded from preferences on each onStart.
     */
    private long shortcutRunDate;
    public Context appContext;
    /**
     * Set in onCreate; onStart and saveShortcutRunDate read it, which works because onStart always
     * follows onCreate.
     */
    public SharedPreferences preferences;

    // ads_logger STM - Google AdMob interstitial
    private InterstitialAd interstitialAd;

    /**
     * Last index passed to selectNavItem; starts at the first item.
     */
    int selectedNavIndex = 0;

    /**
     * STM - Save shortcut run date
     *
     * @param nowDate
     */
    private void saveShortcutRunDate(long nowDate) {
        Logger.debug(TAG, TAG_STM, "saveShortcutRunDate() nowDate:" + nowDate);

        try {
            SharedPreferences.Editor preferenceEditor = preferences.edit();

            preferenceEditor.putLong(PREFERENCE_SHORTCUT_RUN_DATE, nowDate);

            // commit writes synchronously before returning; any exception is printed and not
            // rethrown, so the caller carries on either way.
            preferenceEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ads_logger STM - Admob interstitial ads
    private String getErrorText(int errorCode) {
        // Codes other than the four below leave the text empty, so the log reads "onAdFailedToLoad
        // ()".
        String errorText = "";

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorText = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorText = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorText = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorText = "No fill";
                break;
        }

        return errorText;
    }

    /**
     * STM - Create the shortcut on the Android Launcher
     */
    private void addShortcut() {
        Logger.debug(TAG, TAG_STM, "addShortcut()");

        try {
            // The shortcut relaunches this same activity class through ACTION_MAIN, with the app
            // name as an extra.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.putExtra("com.evlavan.SmartTaskManager.TaskList", getString(R.string.app_name));

            // Legacy launcher broadcast: only launchers that listen for this action create the
            // icon, and "duplicate" false asks them not to add a second one.
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra("duplicate", false);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon128));

            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * STM - To Run InterstitialAd
     */
    public void showInterstitialAd() {
        Logger.debug(TAG, TAG_STM, "ads_logger displayInterstitial()");

        try {
            // When the ad has not loaded yet, nothing is shown; no new ad is requested here after
            // showing one.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectNavItem(int selectedNavItemIndex) {
        // update the main content by replacing fragments
        setActionBarTitle(navDrawerItems[selectedNavItemIndex].toUpperCase(Locale.US));

        // The title is uppercased with Locale.US so the result does not change with the device
        // language.
        selectedNavIndex = selectedNavItemIndex;
    }

    private boolean isInitialized = false;

    private long lastTimeMillis = 0L;

    public void setActionBarTitle(String title) {
        Logger.debug(TAG, TAG_STM, "setActionBarTitle() title : " + title);

        // actionBarView is inflated in onCreate, so this works only after onCreate; the same view
        // is updated and set again as the custom view.
        final FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);

        titleTextView.setText(title);

        getSupportActionBar().setCustomView(actionBarView);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Exactly one outcome is set below: a fragment for the six main menu ids, or intentKind
        // for the links to other screens.
        Fragment fragment = null;

        String intentKind = null;
        int itemId = item.getItemId();

        if (itemId == R.id.left_main_menu_01) {
            fragment = new TaskListFragment();
            currentFragmentTag = "TaskListFragment";
        } else if (itemId == R.id.left_main_menu_02) {
            fragment = new AppListFragment();
            currentFragmentTag = "AppListFragment";
        } else if (itemId == R.id.left_main_menu_03) {
            fragment = new AppBackupFragment();
            currentFragmentTag = "AppBackupFragment";
        } else if (itemId == R.id.left_main_menu_04) {
            fragment = new ProcessListFragment();
            // This tag differs from the class name; onBackPressed compares only against
            // "TaskListFragment".
            currentFragmentTag = "ProcessListUsingShellFragment";
        } else if (itemId == R.id.left_main_menu_05) {
            fragment = new SystemInfoFragment();
            currentFragmentTag = "SystemInfoFragment";
        } else if (itemId == R.id.left_main_menu_06) {
            fragment = new SettingsFragment();
            currentFragmentTag = "SettingsFragment";
        } else if (itemId == R.id.appmanager) {
            intentKind = "appmanager";
        } else if (itemId == R.id.filemanager) {
            intentKind = "filemanager";
        } else if (itemId == R.id.allcurrency) {
            intentKind = "allcurrency";
        } else if (itemId == R.id.quicksettings) {
            intentKind = "quicksettings";
        } else if (itemId == R.id.smartwhoapps) {
            intentKind = "smartwhoapps";
        } else if (itemId == R.id.calculator) {
            intentKind = "smartcalculator";
        } else if (itemId == R.id.camera) {
            intentKind = "smartcamera";
        } else if (itemId == R.id.ddaymanager) {
            intentKind = "ddaymanager";
        } else {
            currentFragmentTag = "TaskListFragment";
        }

        if (fragment != null) {
            // The interstitial is tried only when opening system info or settings, and it appears
            // only if already loaded.
            if (currentFragmentTag.equals("SystemInfoFragment") || currentFragmentTag.equals("SettingsFragment")) {
                Logger.debug(TAG, TAG_STM, "ads_logger Interstitial Ad called!!! (fragment)");
                showInterstitialAd();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment, currentFragmentTag);
            transaction.commit();

            // Runs the replace at once, so the new fragment is in place before the drawer closes
            // and before later findFragmentById calls.
            fragmentManager.executePendingTransactions();
        } else if (intentKind.equals("settings")) {
            startActivity(new Intent(this, AppSettings.class));
        } else if (intentKind.equals("taskmanager")) {
            AppLinks.openTaskManager(this);
        } else if (intentKind.equals("appmanager")) {
            AppLinks.openAppManager(this);
        } else if (intentKind.equals("filemanager")) {
            AppLinks.openFileManager(this);
        } else if (intentKind.equals("allcurrency")) {
            AppLinks.openAllCurrency(this);
        } else if (intentKind.equals("quicksettings")) {
            AppLinks.openQuickSettings(this);
        } else if (intentKind.equals("smartwhoapps")) {
            startActivity(new Intent(this, SmartAppsActivity.class));
        } else if (intentKind.equals("smartcalculator")) {
            AppLinks.openSmartCalculator(this);
        } else if (intentKind.equals("smartcamera")) {
            AppLinks.openSmartCamera(this);
        } else if (intentKind.equals("ddaymanager")) {
            AppLinks.openDDayManager(this);
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        // Returning true marks the drawer item as handled; the drawer is closed beforehand in
        // every case.
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // onCreate always installs a fragment here, and tags are read from it to choose the back
        // behavior.
        Fragment lastFragment = fragmentManager.findFragmentById(R.id.frame_container);

        String lastTag = lastFragment.getTag();

        Logger.debug(TAG, TAG_STM, "onBackPressed() lastTag : " + lastTag);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Order matters: an open drawer takes the first press; then the task list lets the default
        // back finish the activity, and any other fragment is replaced by a new TaskListFragment
        // with no back stack entry, so from Settings it takes two presses to leave.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (lastTag.equals("TaskListFragment")) {
                Logger.debug(TAG, TAG_STM, "onBackPressed() Here 1");
                super.onBackPressed();
            } else {
                Logger.debug(TAG, TAG_STM, "onBackPressed() Here 2");

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, new TaskListFragment(), "TaskListFragment");

                transaction.commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Navigation Drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Inflate your custom layout
        mInflater = LayoutInflater.from(this);
        // Inflated with no parent and kept in a field, so setActionBarTitle can reuse it.
        actionBarView = mInflater.inflate(R.layout.actionbar_custom_title, null);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);

        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        // Tapping the header's developer group opens the developer page.
        headerView.findViewById(R.id.devGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppTextUtils.openDeveloperPage(TaskList.this);
            }
        });

        // List items
        navDrawerItems = getResources().getStringArray(R.array.nav_drawer_items);
        navDrawerLabels = getResources().getStringArray(R.array.nav_drawer_items);

        String targetFragment = null;

        try {
            // The extra is only read and logged; a failure here is ignored and the screen still
            // opens on the task list.
            targetFragment = getIntent().getStringExtra("INTENT_KIND");
            Logger.debug(TAG, TAG_STM, "INTENT onCreate() targetFragment : " + targetFragment);
        } catch (Exception e) {
        }

        // The task list is always installed first, whatever the intent extra holds, under the tag
        // that onBackPressed checks for.
        Fragment fragment = new TaskListFragment();

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment, "TaskListFragment");
            transaction.commit();

            fragmentManager.executePendingTransactions();
        }

        appContext = getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Stored values must be decimal integer strings, since parseInt here is not inside a try;
        // the defaults are 0 and 2.
        int appearanceIndex = Integer.parseInt(preferences.getString(PREFERENCE_APPEARANCE, "0"));
        int statusIntegrationIndex = Integer.parseInt(preferences.getString(PREFERENCE_STATUSBAR_INTEGRATION, "2"));
        boolean inverseViewColor = preferences.getBoolean(PREFERENCE_INVERSE_VIEW_COLOR, false);

        // Notify the status bar integration of the current appearance settings
        Intent updateIntent = new Intent("com.evlavan.SmartTaskManager.UPDATE_STATUSBAR_INTEGRATION");
        // The receivers must use these exact extra keys, spelling included, to read the values.
        updateIntent.putExtra("status", statusIntegrationIndex);
        updateIntent.putExtra("appearence", appearanceIndex);
        updateIntent.putExtra("inversed", inverseViewColor);

        sendBroadcast(updateIntent);


        // The app name from ReviewPrompt is placed into both the dialog title and the message.
        String mainMessage = getString(R.string.review_title, ReviewPrompt.getAppName(
                getApplicationContext()));
        String mainMessageDetail = getString(R.string.review_message, ReviewPrompt.getAppName(getApplicationContext()));

        String okButtonText = getString(R.string.review_rate);
        String neutralButtonText = getString(R.string.review_remindLater);
        String cancelButtonText = getString(R.string.review_dismiss);


        // All three buttons get null listeners here; the negative button carries the remind-later
        // text and the neutral one the dismiss text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(mainMessage)
                .setIcon(R.drawable.ic_star_border_black_48dp)
                .setMessage(mainMessageDetail + "\n")
                .setPositiveButton(okButtonText, null)
                .setNegativeButton(neutralButtonText, null)
                .setNeutralButton(cancelButtonText, null);
        // ads_logger STM
        ReviewPrompt reviewPrompt = new ReviewPrompt(this)
                .setShowAfterCrash(false)
                .setMinLaunches(0L)
                .setMinDays(7L)
                .setDialogBuilder(builder);

        // init runs after the builder and its limits are set (no launch minimum, seven days, no
        // prompt after a crash).
        reviewPrompt.init();

        // Advertisement - Interstitial ad
        try {
            // Create the interstitial.
            interstitialAd = new InterstitialAd(this);

            // The ad unit id must be set before loadAd is called.
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // The listener only logs the result; a failed load is not retried, so
            // showInterstitialAd then finds nothing loaded.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Logger.debug(TAG, TAG_STM, "ads_logger InterstitialAds onAdLoaded()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = String.format("onAdFailedToLoad (%s)", getErrorText(errorCode));

                    Logger.debug(TAG, TAG_STM, "ads_logger InterstitialAds onAdFailedToLoad() - message : " + message);
                }
            });

            // Emulators are registered as test devices, so they receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            // Loading is asynchronous; showInterstitialAd checks isLoaded before showing.
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                try {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

                    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    // Detach and re-attach to rebuild the current fragment's view; AndroidX
                    // fragments keep the view when both steps share one transaction
                    trans.detach(fragment);
                    // commitNow finishes the detach, destroying the view, before the second
                    // transaction attaches the fragment and builds a new view.
                    trans.commitNow();
                    trans = getSupportFragmentManager().beginTransaction();
                    trans.attach(fragment);
                    trans.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        // The refresh case also falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        Logger.debug(TAG, TAG_STM, "onResume()");

        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, TAG_STM, "onStart()");

        super.onStart();

        try {
            // Uses preferences from onCreate; when no date is stored, 0 makes the check below
            // pass.
            shortcutRunDate = preferences.getLong(PREFERENCE_SHORTCUT_RUN_DATE, 0L);

            long nowDate = System.currentTimeMillis();
            // 50 days is 50 × 86,400,000 = 4,320,000,000 ms, which is larger than the int maximum,
            // so the 50L keeps the whole product in long.
            long compareDate = shortcutRunDate + (50L * 24 * 60 * 60 * 1000);

            Logger.debug(TAG, TAG_STM, "Shortcut - nowDate:" + nowDate);
            Logger.debug(TAG, TAG_STM, "Shortcut - preferenceShortcutRunDate:" + shortcutRunDate);
            Logger.debug(TAG, TAG_STM, "Shortcut - compareDate:" + compareDate);

            // Re-create the shortcut once 50 days have passed since the last run
            if (nowDate > compareDate) {
                // Shortcut creation
                addShortcut();

                // Update the shortcutRunDate
                shortcutRunDate = nowDate;

                // Save
                saveShortcutRunDate(nowDate);
            }
        } catch (Exception e) {
            // Any failure in the check is printed and skipped, and onStart continues.
            e.printStackTrace();
        }

    }

}
