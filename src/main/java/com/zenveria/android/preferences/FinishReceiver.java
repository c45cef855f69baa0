/*
 * Closes the preferences screen on any broadcast it is registered for; the intent's contents are
 * not checked.
 */
package com.zenveria.android.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {

    final PreferencesActivity activity;

    FinishReceiver(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
