/*
 * Reacts only to changes of the "pref_key_wifidownload" key. It interrupts any helper thread left
 * from an earlier change, then starts a new PreferenceChangeTask thread with the preferences and
 * key. It does not wait for the interrupted thread to finish, so old and new threads can briefly
 * overlap.
 */
package com.zenveria.android;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final Zenveria app;

    PreferenceChangeListener(Zenveria app)
    {
        this.app = app;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        if ("pref_key_wifidownload".equals(key))
        {
            if (app.displayHelper != null)
                app.displayHelper.interrupt();

            app.displayHelper = new PreferenceChangeTask(this, "notifyDownloadServiceThread", prefs, key);
            app.displayHelper.start();
        }
    }
}
