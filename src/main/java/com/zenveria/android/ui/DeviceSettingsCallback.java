/*
 * Receives device settings loads and, for each non-null final result, posts a
 * DeviceSettingsRunnable to the given handler. Banner text styling therefore runs on that
 * handler's thread, and quick results are ignored.
 */
package com.zenveria.android.ui;

import android.os.Handler;
import android.view.View;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

class DeviceSettingsCallback implements
                                ResultListener<DeviceSettings, DataSource> {
    final DrawableManager owner;
    final Handler handler;
    final View view;

    DeviceSettingsCallback(DrawableManager owner, Handler handler, View view) {
        this.owner = owner;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onResult(LoadResult<DeviceSettings, DataSource> fetchResult) {
        DeviceSettings settings = fetchResult.getValue();
        // A null value posts nothing, leaving the view's current styling.
        if (settings != null)
            handler.post(new DeviceSettingsRunnable(this, settings));
    }

    @Override
    public void onQuickResult(
            LoadResult<DeviceSettings, DataSource> fetchResult) {
    }
}
