/*
 * Timer task that posts status code 8, resolves the named theme's image path for one orientation
 * off the UI thread, then posts an OrientationRetryRunnable to show the splash image.
 */
package com.zenveria.android.ui.activity;

import java.util.TimerTask;

import com.zenveria.android.ui.DrawableManager;

class ThemeApplyTask extends TimerTask
{
    final SplashActivity activity;
    final DrawableManager theme;
    final String themeName;
    final int orientation;
    ThemeApplyTask(SplashActivity activity, DrawableManager theme, String string, int defaultOrientation)
    {
        this.activity = activity;
        this.theme = theme;
        this.themeName = string;
        this.orientation = defaultOrientation;
    }
    
    @Override
    public void run() 
    {
        activity.handler.sendEmptyMessage(8);
        // This call returns before the display step is posted, so the image is shown only after
        // resolution finishes.
        theme.existingPath(themeName, orientation);
        activity.handler.post(new OrientationRetryRunnable(this));
    }
}
