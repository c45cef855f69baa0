/*
 * Delayed UI callback from the splash thread that runs the launch check once the 500 ms minimum
 * has passed.
 */
package com.zenveria.android.ui.activity;

class SplashFinishRunnable implements Runnable
{
    final SplashInitThread parent;
    SplashFinishRunnable(SplashInitThread parent)
    {
        this.parent = parent;
    }
    @Override
    public void run()
    {
        parent.activity.checkLaunch();
    }
}
