/*
 * Result listener for loading DeviceSettings that hands a successful final result to its
 * DownloadManagerActivity.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

final class DownloadSettingsCallback implements ResultListener<DeviceSettings, DataSource> {

    final DownloadManagerActivity activity;

    DownloadSettingsCallback(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Quick results are ignored, so only the final onResult call can apply settings.
     */
    @Override
    public void onQuickResult(LoadResult<DeviceSettings, DataSource> result) {
    }

    @Override
    public void onResult(LoadResult<DeviceSettings, DataSource> result) {
        // A failed load leaves the activity's settings untouched.
        if (result.isSuccess()) {
            activity.applyDeviceSettings(result.getResult());
        }
    }
}
