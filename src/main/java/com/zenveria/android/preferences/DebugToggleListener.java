/*
 * Long press toggles the debug info flag and reports the new state.
 */
package com.zenveria.android.preferences;

import android.view.View;
import android.widget.Toast;

import com.zenveria.android.Zenveria;

class DebugToggleListener implements View.OnLongClickListener {

    final PreferencesActivity activity;

    DebugToggleListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.zenveria.setDebugInfo(!Zenveria.debugInfo);
        // The flag is read again after the set, so the toast names the new state.
        Toast.makeText(activity, "Turning debug info " + (Zenveria.debugInfo ? "on" : "off"), Toast.LENGTH_SHORT).show();
        // True consumes the long press, so no ordinary click follows it.
        return true;
    }
}
