/*
 * Thread that gets the download service, starting it if needed, and restarts its updater without
 * blocking the thread that started it.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;

class OfflineModeThread extends Thread
{
    final SplashInitThread parent;
    OfflineModeThread(SplashInitThread parent)
    {
        this.parent = parent;
    }
    @Override
    public void run()
    {
        Zenveria.getOrStartDownloadService().restartUpdater();
    }
}
