/*
 * Preference click that clears the media code.
 */
package com.zenveria.android.preferences;

import android.preference.Preference;

class PreferenceActionListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    PreferenceActionListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.clearMediaCode();
        // True marks the click as handled.
        return true;
    }
}
