/*
 * Screen with eight clickable rows: seven link rows and one recommend row, plus a Google Analytics
 * screen-view hit. onCreate inflates the layout, sets this activity as the click listener of every
 * row and builds the tracker. onResume reports the screen each time the activity returns to the
 * foreground. onClick dispatches on the view id. Each link row calls its matching ActivityLauncher
 * method and plays the fade/hold transition, and the recommend row opens a share chooser.
 */
package com.evlavan.SmartTaskManager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.ActivityLauncher;
import com.evlavan.SmartTaskManager.util.Logger;

public class SmartWhoApps extends Activity implements View.OnClickListener {
	
	Context context;
	GoogleAnalytics analytics;
	/**
	 * Created in onCreate and used in onResume; onCreate always runs before the first onResume, so
	 * it is set by then.
	 */
	Tracker tracker;
	SharedPreferences preferences;
	
	LinearLayout linearLayout01;
	LinearLayout linearLayout02;
	LinearLayout linearLayout04;
	LinearLayout linearLayout05;
	LinearLayout linearLayout06;
	LinearLayout linearLayout07;
	LinearLayout linearLayout08;
	LinearLayout linearLayout09;
	
	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the fade/hold pair replaces the default exit animation of this
		// activity.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
    public void onClick(View v) {
        // Each link case calls overridePendingTransition right after its launcher call, so the
        // fade applies to the screen that call starts.
        switch (v.getId()) {
	        case R.id.linearLink01:
	    		ActivityLauncher.openLink01(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        case R.id.linearLink02:
	    		ActivityLauncher.openLink02(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        case R.id.linearLink04:
	    		ActivityLauncher.openLink04(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        case R.id.linearLink05:
	    		ActivityLauncher.openLink05(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        case R.id.linearLink06:
	    		ActivityLauncher.openLink06(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        case R.id.linearLink07:
	    		ActivityLauncher.openLink07(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        case R.id.linearLink08:
	    		ActivityLauncher.openLink08(this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	break;
	        // Builds a plain-text share intent whose subject goes in both EXTRA_SUBJECT and
	        // EXTRA_TITLE. The body joins three string resources with a blank line between each
	        // pair. The chooser makes the user pick the target app each time. Any exception, such
	        // as no app handling the intent, is only printed, and the screen stays open.
	        case R.id.linearLink09: // Recommend.
	        	try {
	            	String subject = getString(R.string.text_app_recommend1);
	            	String body = getString(R.string.text_app_recommend2)+"\n\n"+getString(R.string.text_app_recommend3)+"\n\n"+getString(R.string.text_app_recommend4);
	            	
	            	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	            	sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            	sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	            	sendIntent.putExtra(Intent.EXTRA_TITLE, subject);
	            	sendIntent.putExtra(Intent.EXTRA_TEXT, body);
	            	sendIntent.setType("text/plain");
	            	startActivity(Intent.createChooser(sendIntent, getString(R.string.text_recommend)));
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        	break;
	        // Clicks from views whose id matches no case are ignored.
	        default:
	            break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Logger.log("SmartWhoApps", "STM", "onCreate");
		
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window rejects the feature request with an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smartwho_apps);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each field assumes the layout defines its id as a LinearLayout. An absent id yields null,
		// and the matching setOnClickListener call then throws.
		linearLayout01 = findViewById(R.id.linearLink01);
		linearLayout02 = findViewById(R.id.linearLink02);
		linearLayout04 = findViewById(R.id.linearLink04);
		linearLayout05 = findViewById(R.id.linearLink05);
		linearLayout06 = findViewById(R.id.linearLink06);
		linearLayout07 = findViewById(R.id.linearLink07);
		linearLayout08 = findViewById(R.id.linearLink08);
		linearLayout09 = findViewById(R.id.linearLink09); // Recommend.
		
		linearLayout01.setOnClickListener(this);
		linearLayout02.setOnClickListener(this);
		linearLayout04.setOnClickListener(this);
		linearLayout05.setOnClickListener(this);
		linearLayout06.setOnClickListener(this);
		linearLayout07.setOnClickListener(this);
		linearLayout08.setOnClickListener(this);
		linearLayout09.setOnClickListener(this);
		
		context = getApplicationContext();
        
        analytics = GoogleAnalytics.getInstance(context);
        // The tracker's settings come from the analytics_config XML resource.
        tracker = analytics.newTracker(R.xml.analytics_config);
	}

	@Override
	protected void onDestroy() {
		Logger.log("SmartWhoApps", "STM", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.log("SmartWhoApps", "STM", "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		Logger.log("SmartWhoApps", "STM", "onResume()");
		super.onResume();
		
        Logger.log("SmartWhoApps", "STM", "onResume()STM#SmartWhoApps");
        // The screen name is set before sending so this hit carries it. One screen view is sent
        // per resume, so coming back from a launched link or the chooser is counted again.
        tracker.setScreenName("STM#SmartWhoApps");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        
	}

	@Override
	protected void onStart() {
		Logger.log("SmartWhoApps", "STM", "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.log("SmartWhoApps", "STM", "onStop()");
		super.onStop();
	}
	
}
