/*
 * Thread that hands one changed preference key to the download service's
 * onSharedPreferenceChanged. The service is fetched or started first. checkInterrupted runs
 * between that step and the delivery, so an interruption noticed there can stop the change from
 * being delivered.
 */
package com.zenveria.android;

import android.content.SharedPreferences;

import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.utils.InterruptibleThread;

class PreferenceChangeTask extends InterruptibleThread {
    final PreferenceChangeListener settings;
    final SharedPreferences preferences;
    final String key;

    PreferenceChangeTask(PreferenceChangeListener settings, String name,
                         SharedPreferences preferences, String key) {
        super(name);
        this.settings = settings;
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    protected void doWork() throws InterruptedException {
        DownloadService service = Zenveria.getOrStartDownloadService();
        checkInterrupted();
        service.onSharedPreferenceChanged(preferences, key);
    }
}
