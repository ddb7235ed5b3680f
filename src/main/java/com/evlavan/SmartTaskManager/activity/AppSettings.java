/*
 * Settings screen that shows the app's preferences and relays changes to the status bar options as
 * a broadcast. Each onResume loads the preference UI and registers this activity as the
 * shared-preference listener. On Honeycomb and later the UI is a fragment; on older releases it
 * comes from the XML resource. onPause unregisters the listener, so edits are relayed only while
 * the screen is in the foreground. A change to any of three keys makes updateStatusbarShortcut
 * read all three values and send them in one intent.
 */
package com.evlavan.SmartTaskManager.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.Logger;

public class AppSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	static int preferencesResId = R.xml.app_settings;
	SharedPreferences sharedPreferences;

	/**
	 * Sends all three settings together, so a receiver gets a full set rather than only the
	 * changed key. The two list values are stored as strings and parsed to int. A missing key
	 * falls back to "0" and yields 0, while a non-numeric stored string makes parseInt throw
	 * NumberFormatException.
	 */
	private void updateStatusbarShortcut(SharedPreferences prefs) {
		
		Logger.log("AppSettings", "STM", "updateStatusbarShortcut() DEV0930");
		
		int statusbarIntegration = Integer.parseInt(prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0")); // 상태표시줄
		int appearance = Integer.parseInt(prefs.getString("PREFERENCE_APPEARANCE", "0"));
		boolean inverseViewColor = prefs.getBoolean("PREFERENCE_INVERSE_VIEW_COLOR", false);
		
		// Receivers must read the extras under these exact names, including "appearence" as
		// spelled here.
		Intent updateIntent = new Intent("com.evlavan.SmartTaskManager.UPDATE_STATUSBAR_INTEGRATION");
		updateIntent.putExtra("status", statusbarIntegration);
		updateIntent.putExtra("appearence", appearance);
		updateIntent.putExtra("inversed", inverseViewColor);
		sendBroadcast(updateIntent);
		
	}
	
	@SuppressWarnings("deprecation")
	protected void loadPreferences() {
		addPreferencesFromResource(preferencesResId);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showPreferenceFragment() {
		getFragmentManager().beginTransaction().replace(android.R.id.content, new AppSettingsFragment()).commit();
    }
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request must come before any content is set. Here it precedes even
		// super.onCreate, and the layout is only set later in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		Logger.log("AppSettings", "STM", "onPause");
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Logger.log("AppSettings", "STM", "onPreferenceClick()");
		if (preference.getKey().equals("finishAppSettings")) {
			finish();
		}
		// Returns true for every key, so the click counts as handled even when nothing is done.
		return true; 
	}

	@Override
	protected void onResume() {
		Logger.log("AppSettings", "STM", "onResume");
		super.onResume();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			showPreferenceFragment();
		} else {
			loadPreferences();
		}
		
		setContentView(R.layout.app_settings);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Paired with the unregister in onPause; registering here each resume keeps exactly one
		// active registration while the screen is visible.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT); // transparent so the list background shows while scrolling
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		Logger.log("AppSettings", "STM", "DEV0930 onSharedPreferenceChanged() - key : " + key);
		
		// Other keys are ignored, so only these three trigger a broadcast.
		if("PREFERENCE_STATUSBAR_INTEGRATION".equals(key) || "PREFERENCE_APPEARANCE".equals(key) || "PREFERENCE_INVERSE_VIEW_COLOR".equals(key))
			updateStatusbarShortcut(sharedPreferences);
		
	}

	@Override
	protected void onStart() {
		Logger.log("AppSettings", "STM", "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.log("AppSettings", "STM", "onStop()");
		super.onStop();
	}
		
}
