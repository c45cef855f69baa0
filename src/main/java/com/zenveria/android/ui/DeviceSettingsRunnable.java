/*
 * Applies one loaded DeviceSettings to the callback's view through
 * DrawableManager.styleBannerText, on the thread of the callback's handler.
 */
package com.zenveria.android.ui;

import com.zenveria.android.pieces.DeviceSettings;

class DeviceSettingsRunnable implements Runnable {
    final DeviceSettings settings;
    final DeviceSettingsCallback owner;

    DeviceSettingsRunnable(DeviceSettingsCallback owner, DeviceSettings settings) {
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public void run() {
        DrawableManager.styleBannerText(owner.view, settings);
    }
}
