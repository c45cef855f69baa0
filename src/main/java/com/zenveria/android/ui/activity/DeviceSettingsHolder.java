/*
 * Wraps a single DeviceSettings reference in a final field.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.pieces.DeviceSettings;

class DeviceSettingsHolder
{
    final DeviceSettings settings;

    public DeviceSettingsHolder(DeviceSettings settings)
    {
        this.settings = settings;
    }
}
