/*
 * Posted task that restarts the service's updater and then starts its idle check, in that order.
 */
package com.zenveria.android.downloader;

class ServiceStartRunnable implements Runnable
{
    final DownloadService service;

    ServiceStartRunnable(DownloadService service)
    {
        this.service = service;
    }
    @Override
    public void run()
    {
        service.restartUpdater();
        service.startIdleCheck();
    }
}
