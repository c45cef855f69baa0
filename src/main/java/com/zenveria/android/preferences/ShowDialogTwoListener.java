/*
 * Preference click that opens activity dialog 2 and marks the click handled.
 */
package com.zenveria.android.preferences;

import android.preference.Preference;

class ShowDialogTwoListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    ShowDialogTwoListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(2);
        return true;
    }
}
