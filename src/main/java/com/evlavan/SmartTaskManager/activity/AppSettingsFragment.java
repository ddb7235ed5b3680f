/*
 * Builds the settings screen from R.xml.app_settings once in onCreate, then passes clicks on the
 * finish item to the host activity when that activity can take them.
 */
package com.evlavan.SmartTaskManager.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.evlavan.SmartTaskManager.R;

/**
 * The settings of R.xml.app_settings inside AppSettings, which handles the "finishAppSettings" item.
 */
@SuppressWarnings("deprecation")
public class AppSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_settings);
        Preference finish = findPreference("finishAppSettings");
        // Without these checks, a missing item would throw NullPointerException and a host without
        // the listener interface would throw ClassCastException.
        if (finish != null && getActivity() instanceof Preference.OnPreferenceClickListener) {
            finish.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) getActivity());
        }
    }
}
