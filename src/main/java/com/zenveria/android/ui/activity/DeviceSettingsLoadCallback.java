/*
 * Applies loaded device settings to the channel activity, with false as the second argument, only
 * when the load succeeded. Failed loads and quick results change nothing.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

class DeviceSettingsLoadCallback implements ResultListener<DeviceSettings, DataSource>
{
    final ChannelActivity activity;

    DeviceSettingsLoadCallback(ChannelActivity activity)
    {
        this.activity = activity;
    }

    public void onResult(LoadResult<DeviceSettings, DataSource> result)
    {
        if (result.isSuccessful()) {
            activity.applySettings(result.getValue(), false);
        }
    }

    public void onQuickResult(LoadResult<DeviceSettings, DataSource> result)
    {
    }
}
