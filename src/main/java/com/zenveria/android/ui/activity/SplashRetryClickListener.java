/*
 * Retry handler for a splash dialog: it shows dialog 1 if the app should still prompt for a code,
 * and otherwise restarts the splash thread with settings reload and notification on.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class SplashRetryClickListener implements DialogInterface.OnClickListener
{
    final SplashActivity activity;
    SplashRetryClickListener(SplashActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.zenveria.shouldPromptForMcode())
        {
            activity.showDialogSafely(1);
        }
        else
        {
            activity.startSplashThread(true, true);
        }
    }
}
