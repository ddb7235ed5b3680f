/*
 * Shows the drawer's settings page inside TaskList and marks drawer item 5 while it is visible. It
 * listens for preference changes only between onResume and onPause. When any one of the three
 * status-bar keys changes, it broadcasts the current values of all three together, so a receiver
 * always gets a complete set.
 */
package com.evlavan.SmartTaskManager.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.TaskList;

/**
 * The drawer's settings screen: R.xml.app_settings. A change of a status-bar setting is broadcast
 * as AppSettings does, so the ongoing notification follows; "Close the settings" goes back.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is null for the top screen, or the key of a nested screen to open it directly.
        setPreferencesFromResource(R.xml.app_settings, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TaskList) requireActivity()).selectNavItem(5);
        // Registered here and removed in onPause, so a change made while this screen is hidden is
        // not broadcast from here.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no change callback reaches a paused fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /** "Close the settings" returns to the task list, as Back does. */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if ("finishAppSettings".equals(preference.getKey())) {
            requireActivity().onBackPressed();
            // Returning true marks the click as handled, so the default handling for the
            // preference is skipped.
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(key) || "PREFERENCE_APPEARANCE".equals(key)
                || "PREFERENCE_INVERSE_VIEW_COLOR".equals(key)) {
            Intent update = new Intent("com.evlavan.SmartTaskManager.UPDATE_STATUSBAR_INTEGRATION");
            // The list preferences store their choices as strings, so "2" is parsed to 2 here.
            // Receivers read these exact extra keys, so renaming one breaks them.
            update.putExtra("status", Integer.parseInt(prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0")));
            update.putExtra("appearence", Integer.parseInt(prefs.getString("PREFERENCE_APPEARANCE", "0")));
            update.putExtra("inversed", prefs.getBoolean("PREFERENCE_INVERSE_VIEW_COLOR", false));
            // One broadcast goes out per change of any of the three keys.
            requireContext().sendBroadcast(update);
        }
    }
}
