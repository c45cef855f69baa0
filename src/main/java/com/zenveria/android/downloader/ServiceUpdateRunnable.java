/*
 * Posted task that only starts the download service's idle check, without restarting the updater.
 */
package com.zenveria.android.downloader;

class ServiceUpdateRunnable implements Runnable
{
    final DownloadService service;

    ServiceUpdateRunnable(DownloadService service)
    {
        this.service = service;
    }
    @Override
    public void run()
    {
        service.startIdleCheck();
    }
}
