package com.zenveria.android.downloader;

/**
 * Waits a while and stops the service if the download queue is still empty.
 */
class DelayedStopTask implements Runnable {

    final DownloadService service;

    DelayedStopTask(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // This waits 10 * 1000 ms = 10 s. An interrupt cuts the wait short, and the empty check
        // still runs.
        try {
            Thread.sleep(1000 * 10); // wait before checking whether the queue is still empty
        } catch (InterruptedException e) {
            // ignored
        }

        if (DownloadService.queue.size() == 0) {
            service.stopSelf();
        }
    }

}
