/*
 * Invalidates or reloads cached values on SettingsManager when the matching preference key
 * changes, so later reads reflect the new setting.
 */
package com.zenveria.android.channelcache;

import android.content.SharedPreferences;

import com.zenveria.android.video.escomedytv.R;

class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final SettingsManager settings;

	SettingsChangeListener(SettingsManager settings) {
		super();
		this.settings = settings;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("media-filter-json".equals(key)) {
			synchronized (this) {
				// clear cached value
				settings.mediaFilterCache = null;
			}
		} else if ("autopreload-types".equals(key)) {
			settings.reloadAutopreloadTypes();
		} else if ("browse_model".equals(key)) {
			// clear cached value
			settings.browseModelCache = null;
		} else if ("pref_key_wifidownload".equals(key)) {
			// Reads the new value at once, falling back to the resource default when the key has
			// no value.
			settings.downloadOnWifiOnly = prefs.getBoolean(key, settings.resources.getBoolean(R.bool.default_download_on_wifi_only));
		}
	}
}
