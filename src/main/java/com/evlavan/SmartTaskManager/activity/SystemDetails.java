/*
 * Collects device and runtime details and shows each in its own TextView, then places an optional
 * ad banner. onCreate fills all fifteen fields synchronously on the UI thread. It reads JVM system
 * properties, runs cat on a series of /proc files, runs df, reads the display metrics, and logs
 * how long this took. A shared preference then decides whether a banner is added and which of two
 * ad SDKs supplies it. The analytics tracker is created last, and onResume sends a screen view
 * with it. onPause, onResume and onDestroy act only on whichever ad views are non-null. The
 * options menu offers sharing the app and opening SmartAppsActivity.
 */
package com.evlavan.SmartTaskManager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.FontFitTextView;
import com.evlavan.SmartTaskManager.util.AppTextUtils;
import com.evlavan.SmartTaskManager.util.Logger;
import com.evlavan.SmartTaskManager.util.AppLinks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/**
 * SystemDetails
 *
 */
public class SystemDetails extends AppCompatActivity {

    /**
     * Wall-clock milliseconds taken at the start and end of information gathering in onCreate.
     * Their difference is logged in seconds.
     */
    long startTime = 0;
    long endTime = 0;

    SharedPreferences prefs;

    /**
     * This field is static, so it is shared by all instances. readPlatformInfo replaces it on
     * every call, so text never builds up across recreated activities.
     */
    private static StringBuffer platformInfo;

    /**
     * Its background is set to white on every resume.
     */
    LinearLayout mainLayout;

    // Text Fields
    TextView platformText, procVersionText, cpuInfoText,
            memInfoText, diskText, screenText, devicesText, filesystemsText,
            swapsText, interruptsText, ioportsText, partitionsText,
            vmstatText, netlinkText, uptimeText;

    // contained into ActionBar
    LayoutInflater inflater;
    /**
     * Custom title view inflated in onCreate and installed as the action bar's custom view.
     */
    View actionBarView;

    // ads
    private AdView adamView = null;
    /**
     * Both ad views stay null unless onCreate's preference branch creates one of them. At most one
     * is created per onCreate, and the lifecycle methods test for null before using either.
     */
    private com.google.android.gms.ads.AdView admobView = null;
    LinearLayout adLayout;
    /**
     * Read from preferences with default "3" when unset. adKind is a copy that selects the banner,
     * and adUpdatedTime is only logged.
     */
    String adKindPreference;
    String adKind;
    long adUpdatedTime;

    Context appContext;
    GoogleAnalytics analytics;
    Tracker analyticsTracker;

    /**
     * Runs cat with the path as its own argument, reads standard output line by line and adds '\n'
     * after each line. Non-empty output therefore always ends in a newline. On IOException the
     * stack trace is printed and whatever was read so far is returned, which may be "". Standard
     * error is not read, so an unreadable file also produces "".
     */
    private String readProcFile(String filename) {
        Logger.log("SystemDetails", "STM", "ReadDeviceinfo() : ");
        String result = "";
        String line;

        try {
            // The array form passes the path directly to cat with no shell, so characters in the
            // path are not interpreted.
            String[] command = {"/system/bin/cat", filename};
            Process process = new ProcessBuilder(command).start();

            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            while ((line = br.readLine()) != null) {
                result += line + '\n';
            }
            br.close();
            // The process is destroyed only after its output has been read to end of stream.
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends "label : value\n". If the property is unset, getProperty returns null and StringBuffer
     * appends the text "null" in its place.
     */
    private void appendProperty(String label, String propertyName, StringBuffer buffer) {
        buffer.append(label).append(" : ").append(
                System.getProperty(propertyName)).append("\n");
    }

    /**
     * Replaces the static buffer with a fresh one, then appends eleven properties, each labelled
     * with its own key. Repeated calls give the same text and never accumulate.
     */
    private String readPlatformInfo() {
        Logger.log("SystemDetails", "STM", "readPlatformInfo()");
        platformInfo = new StringBuffer();
        appendProperty("os.name", "os.name", platformInfo);
        appendProperty("os.version", "os.version", platformInfo);
        appendProperty("java.vendor.url", "java.vendor.url", platformInfo);
        appendProperty("java.version", "java.version", platformInfo);
        appendProperty("java.class.path", "java.class.path", platformInfo);
        appendProperty("java.class.version", "java.class.version", platformInfo);
        appendProperty("java.vendor", "java.vendor", platformInfo);
        appendProperty("java.home", "java.home", platformInfo);
        appendProperty("user.name", "user.name", platformInfo);
        appendProperty("user.home", "user.home", platformInfo);
        appendProperty("user.dir", "user.dir", platformInfo);
        return platformInfo.toString();
    }

    /**
     * Same read pattern as readProcFile, but it runs df with no arguments. The result is the full
     * df table or "" on IOException.
     */
    private String readDiskInfo() {
        Logger.log("SystemDetails", "STM", "readDiskInfo()");
        String result = "";
        String line;

        try {
            String[] command = {"/system/bin/df"};
            Process process = new ProcessBuilder(command).start();

            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            while ((line = br.readLine()) != null) {
                result += line + '\n';
            }
            br.close();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds five labelled lines from the default display's metrics. Width and height are in
     * pixels, density is the logical scale factor, and xdpi and ydpi are physical dots per inch.
     * For example, a density of 2.0 gives the line "The Logical Density : 2.0".
     */
    private String readScreenInfo() {
        Logger.log("SystemDetails", "STM", "readScreenInfo()");
        String result = "";

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //
        result += "Width : " + String.valueOf(metrics.widthPixels) + " pixels" + "\n";
        result += "Height : " + String.valueOf(metrics.heightPixels) + " pixels" + "\n";
        result += "The Logical Density : " + String.valueOf(metrics.density) + "\n";
        result += "X Dimension : " + String.valueOf(metrics.xdpi) + " dot/inch" + "\n";
        result += "Y Dimension : " + String.valueOf(metrics.ydpi) + " dot/inch" + "\n";
        return result;
    }

    /**
     * Creates a banner-size AdMob view, attaches the listener, adds the view to the ad layout and
     * then starts loading. Visibility of the ad layout changes only through the listener
     * callbacks.
     */
    private void initAdmob() {
        Logger.log("SystemDetails", "STM", "ads initAdmob()");

        // The ad container is looked up here and not in onCreate. Each init method sets it for
        // itself.
        adLayout = findViewById(R.id.adWholeLayout);

        admobView = new com.google.android.gms.ads.AdView(this);
        admobView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        admobView.setAdSize(AdSize.BANNER);
        // onAdLoaded makes the banner area visible. onAdFailedToLoad may hide it, and the other
        // callbacks only log.
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.log("SystemDetails", "STM", "ads initAdmob() onAdLoaded() 광고가 수신되면 호출됩니다.");
                try {
                    adLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log("SystemDetails", "STM", "ads initAdmob() onAdFailedToLoad() 광고 요청이 실패하면 호출됩니다.  : " + String.valueOf(errorCode));
                // Only a network error hides the banner area. Any other code leaves its visibility
                // as it was.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    try {
                        adLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                Logger.log("SystemDetails", "STM", "ads initAdmob() onAdOpened() 광고가 화면을 차지하는 오버레이를 열면 호출됩니다.");
            }

            @Override
            public void onAdClosed() {
                Logger.log("SystemDetails", "STM", "ads initAdmob() onAdClosed() 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출됩니다.");
            }

            @Override
            public void onAdLeftApplication() {
                Logger.log("SystemDetails", "STM", "ads initAdmob() onAdLeftApplication() 광고가 앱에서 종료되면 호출됩니다(예: 브라우저로 이동).");
            }
        });


        // The view is added to the hierarchy before loadAd is called, so a loaded ad can be
        // displayed at once.
        adLayout.addView(admobView);
        // Create an ad request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Start loading the ad in the background.
        admobView.loadAd(request);
    }

    /**
     * Handling ADAM Ad
     */
    public void initAdam() {
        Logger.log("SystemDetails", "STM", "ads initAdam()");

        adLayout = findViewById(R.id.adWholeLayout);
        adamView = new AdView(this);
        // 광고를 클릭할때 호출됩니다.
        adamView.setOnAdClickedListener(new AdView.OnAdClickedListener() {
            @Override
            public void OnAdClicked() {
                Logger.log("SystemDetails", "STM", "ads initAdam() 광고를 클릭했습니다.");
            }
        });
        // 광고 호출에 실패했을때 호출됩니다.
        adamView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(AdError adError, String arg1) {
                Logger.log("SystemDetails", "STM", "ads initAdam() arg1 : " + arg1);
                // ADAM SDK signals that there is no ad to show
                // the corresponding ViewGroup (or layout) can be hidden
                try {
                    adLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 광고가 정상적으로 로딩되었을때 호출됩니다.
        adamView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded() {
                Logger.log("SystemDetails", "STM", "ads initAdam() 광고가 정상적으로 로딩되었습니다.");
                // ADAM SDK signals that an ad has been loaded
                // the corresponding ViewGroup (or layout) for the Ad can be set to visible
                try {
                    adLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 광고가 로딩됨을 알립니다
        adamView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {
            @Override
            public void OnAdWillLoad(String arg1) {
                Logger.log("SystemDetails", "STM", "ads initAdam() 광고를 불러옵니다. arg1 : " + arg1);
            }
        });
        // 광고가 닫힘을 알립니다
        adamView.setOnAdClosedListener(new AdView.OnAdClosedListener() {

            @Override
            public void OnAdClosed() {
                Logger.log("SystemDetails", "STM", "ads initAdam() 광고를 닫았습니다.");
            }
        });

        adamView.setClientId("YOUR_ADAM_CLIENT_ID");
        // 광고 요청 간격 30초 설정.
        adamView.setRequestInterval(30);
        // 광고 Flip 효과 설정.
        adamView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);

        // Only the ad view itself is made visible here. The containing layout is left to the
        // loaded and failed callbacks.
        adamView.setVisibility(View.VISIBLE);
        // 광고뷰를 레이아웃에 추가합니다.
        adLayout.addView(adamView);
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the action bar's up button in onOptionsItemSelected.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously
     *                           being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Timing begins after super.onCreate, so it measures layout setup and all the information
        // reads but not the framework's own creation work.
        startTime = System.currentTimeMillis();

        Logger.log("SystemDetails", "STM", "refreshList() mStart01");

        setContentView(R.layout.system_details);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // contained into ActionBar
        inflater = LayoutInflater.from(this);
        // The custom view replaces the default title, which is switched off two lines above.
        actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);
        ((FontFitTextView) actionBarView.findViewById(R.id.acionbar_title)).setText(R.string.manifest_systeminformation);
        getSupportActionBar().setCustomView(actionBarView);
        //


        // prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mainLayout = findViewById(R.id.main_layout);

        // Text Fields
        platformText = findViewById(R.id.View01);
        procVersionText = findViewById(R.id.View02);
        cpuInfoText = findViewById(R.id.View03);
        memInfoText = findViewById(R.id.View04);
        diskText = findViewById(R.id.View05);
        screenText = findViewById(R.id.View06);
        devicesText = findViewById(R.id.View07);
        filesystemsText = findViewById(R.id.View08);
        swapsText = findViewById(R.id.View09);
        interruptsText = findViewById(R.id.View10);
        ioportsText = findViewById(R.id.View11);
        partitionsText = findViewById(R.id.View12);
        vmstatText = findViewById(R.id.View13);
        netlinkText = findViewById(R.id.View14);
        uptimeText = findViewById(R.id.View15);

        //
        // Get system info
        platformText.setText(readPlatformInfo());
        procVersionText.setText(readProcFile("/proc/version"));
        cpuInfoText.setText(readProcFile("/proc/cpuinfo"));
        memInfoText.setText(readProcFile("/proc/meminfo"));
        diskText.setText(readDiskInfo());
        screenText.setText(readScreenInfo());
        devicesText.setText(readProcFile("/proc/devices"));
        filesystemsText.setText(readProcFile("/proc/filesystems"));
        swapsText.setText(readProcFile("/proc/swaps"));
        interruptsText.setText(readProcFile("/proc/interrupts"));
        ioportsText.setText(readProcFile("/proc/ioports"));
        partitionsText.setText(readProcFile("/proc/partitions"));
        vmstatText.setText(readProcFile("/proc/vmstat"));
        netlinkText.setText(readProcFile("/proc/net/netlink"));
        uptimeText.setText(readProcFile("/proc/uptime"));
        //

        endTime = System.currentTimeMillis();

        Logger.log("SystemDetails", "STM", "BackgroundJob onPostExecute() mEnd01");
        // Converts milliseconds to seconds. For example, a start of 1000 and an end of 1750 give
        // 750 / 1000 = 0.75, logged as "LOADING TIME : 0.75".
        double elapsedTime = ((double) (endTime - startTime)) / 1000;
        String strLoadingTime = "LOADING TIME : " + String.valueOf(elapsedTime);
        Logger.log("SystemDetails", "STM", "BackgroundJob onPostExecute() " + strLoadingTime);

        // Initialize ad Banner
        adKindPreference = prefs.getString("PREFERENCE_AD_KIND", "3");
        adUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
        // Banner choice: "9" adds no banner, "1" uses initAdam, and every other value ("3", "5"
        // or anything unknown) uses initAdmob. If no banner is added, both ad fields stay null,
        // which the lifecycle methods check for.
        adKind = adKindPreference;
        //
        Logger.log("SystemDetails", "STM", "preferenceAdKind : " + adKindPreference);
        Logger.log("SystemDetails", "STM", "preferenceAdUpdatedTime : " + String.valueOf(adUpdatedTime));
        //
        if (adKind.equals("9")) {
            // DO NOTHING
        } else if (adKind.equals("1")) {
            initAdam();
        } else if (adKind.equals("3")) {
            initAdmob();
        } else if (adKind.equals("5")) {
            initAdmob();
        } else {
            initAdmob();
        }

        // The tracker must exist before onResume, which uses it without a null check. Placing this
        // at the end of onCreate meets that.
        appContext = this.getApplicationContext();
        analytics = GoogleAnalytics.getInstance(appContext);
        analyticsTracker = analytics.newTracker(R.xml.analytics_config);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.log("SystemDetails", "STM", "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu);

        // add menu items
        menu.add(0, 1008, 0, AppTextUtils.toMenuTitle(getString(R.string.link_menu_recommend)));
        //
        menu.add(0, 11, 0, AppTextUtils.toMenuTitle(getString(R.string.smartwho_apps)));
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.log("SystemDetails", "STM", "onDestroy");
        // Each non-null ad view is destroyed and its field cleared, so nothing else touches a
        // released view. super.onDestroy runs last, after the ads are released.
        try {
            if (adamView != null) {
                adamView.destroy();
                adamView = null;
            }
            if (admobView != null) {
                admobView.destroy();
                admobView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handled ids return true after their case. Any other id is passed to super, and
        // super's result is returned.
        switch (item.getItemId()) {


            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case 1008:
                AppLinks.shareApp(SystemDetails.this);
                break;

            case 11:
                try {
                    // A failure to start SmartAppsActivity is caught and logged, so this screen
                    // stays open.
                    startActivity(new Intent(this, SmartAppsActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into
     * the background, but has not (yet) been killed. The counterpart to
     * onResume().
     */
    @Override
    protected void onPause() {
        Logger.log("SystemDetails", "STM", "onPause()");
        try {
            // Only the AdMob view is paused here. The ADAM view gets no pause call in this
            // activity.
            if (admobView != null) {
                admobView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.log("SystemDetails", "STM", "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(),
     * for your activity to start interacting with the user. This is a good
     * place to begin animations, open exclusive-access devices (such as the
     * camera), etc.
     */
    @Override
    protected void onResume() {
        Logger.log("SystemDetails", "STM", "onResume");
        super.onResume();

        // The background is reset to white on every resume, not only the first one.
        mainLayout.setBackgroundColor(Color.WHITE);
        try {
            if (admobView != null) {
                // Mirrors onPause, so a paused AdMob banner starts again when the screen returns.
                admobView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //
        String screenLabel = "STM#SystemDetails";

        Logger.log("SystemDetails", "STM", "onResume()" + screenLabel);
        // A screen view with this label is sent on every resume, using the tracker created at the
        // end of onCreate.
        analyticsTracker.setScreenName(screenLabel);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * This and onStop only log and then call super.
     */
    @Override
    protected void onStart() {
        Logger.log("SystemDetails", "STM", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.log("SystemDetails", "STM", "onStop()");
        super.onStop();
    }


}
