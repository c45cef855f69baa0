/*
 * Sets one loaded bitmap as the account browser's background on the UI thread. It reaches the
 * activity through the callback and the view listener that created that callback.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

class ChooseAccountBackgroundImageRunnable implements Runnable
{
    final ChooseAccountBackgroundImageCallback parent;
    final Bitmap bitmap;

    ChooseAccountBackgroundImageRunnable(ChooseAccountBackgroundImageCallback parent, Bitmap bitmap)
    {
        this.parent = parent;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        parent.parent.activity.getBrowser().setBackgroundImage(bitmap);
    }
}
