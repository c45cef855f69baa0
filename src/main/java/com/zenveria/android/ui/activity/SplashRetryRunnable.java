/*
 * UI-thread step posted by the splash thread; it shows dialog 1 unless that thread has been
 * interrupted in the meantime.
 */
package com.zenveria.android.ui.activity;

class SplashRetryRunnable implements Runnable
{
    final SplashInitThread parent;
    SplashRetryRunnable(SplashInitThread parent)
    {
        this.parent = parent;
    }
    @Override
    public void run()
    {
        if(!parent.isInterrupted())
        {
            parent.activity.showDialogSafely(1);
        }
    }
}
