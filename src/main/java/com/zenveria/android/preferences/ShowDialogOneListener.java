/*
 * Preference click that opens activity dialog 1 and marks the click handled.
 */
package com.zenveria.android.preferences;

import android.preference.Preference;

class ShowDialogOneListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    ShowDialogOneListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(1);
        return true;
    }
}
