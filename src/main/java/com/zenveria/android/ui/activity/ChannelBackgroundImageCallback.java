/*
 * Receives the loaded channel background bitmap and passes it to the UI thread, where
 * ChannelBackgroundImageRunnable sets it on the activity's browser. ChannelBrowsingViewListener
 * registers it in onCreateView.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

class ChannelBackgroundImageCallback implements ResultListener<Bitmap, ImageSource>
{
    final ChannelBrowsingViewListener owner;

    ChannelBackgroundImageCallback(ChannelBrowsingViewListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResult(LoadResult<Bitmap, ImageSource> result)
    {
        Bitmap backgroundImage = result.getValue();
        // A load that yields no bitmap changes nothing, so the current background stays.
        if (backgroundImage != null) {
            owner.activity.runOnUiThread(new ChannelBackgroundImageRunnable(this, backgroundImage));
        }
    }

    @Override
    public void onQuickResult(LoadResult<Bitmap, ImageSource> result)
    {
    }
}
