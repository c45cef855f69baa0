/*
 * Applies one loaded bitmap as the channel browser's background on the UI thread. It reaches the
 * activity through the callback and the listener that owns that callback.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

class ChannelBackgroundImageRunnable implements Runnable
{
    final ChannelBackgroundImageCallback parent;
    final Bitmap bitmap;

    ChannelBackgroundImageRunnable(ChannelBackgroundImageCallback parent, Bitmap bitmap)
    {
        this.parent = parent;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        parent.owner.activity.getBrowser().setBackgroundImage(bitmap);
    }
}
