/*
 * Shows the theme task's splash image only if the device is still in that task's orientation.
 */
package com.zenveria.android.ui.activity;

import android.content.res.Configuration;

class OrientationRetryRunnable implements Runnable 
{
    final ThemeApplyTask parent;
    OrientationRetryRunnable(ThemeApplyTask parent)
    {
        this.parent = parent;
    }
    @Override
    public void run() 
    {
        Configuration conf = parent.activity.getResources().getConfiguration();
        if (conf.orientation == parent.orientation)
        {
            // Failures while showing the image are ignored.
            try {
                parent.activity.showSplashImage(parent.orientation);
            } catch (Exception e) {}
        }
    }
}
