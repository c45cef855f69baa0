/*
 * Posted by the splash thread when source selection fails; shows splash dialog 2 on the UI thread.
 */
package com.zenveria.android.ui.activity;

class SplashErrorRunnable implements Runnable 
{
    final SplashInitThread parent;
    SplashErrorRunnable(SplashInitThread parent)
    {
        this.parent = parent;
    }
    @Override
    public void run() 
    {
        parent.activity.showDialogSafely(2);
    }
}
