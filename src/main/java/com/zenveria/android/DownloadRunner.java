/*
 * Runnable that, each time it runs, obtains the download service from
 * Zenveria.getOrStartDownloadService and calls restartUpdater on it.
 */
package com.zenveria.android;

import com.zenveria.android.downloader.DownloadService;

class DownloadRunner implements Runnable {
    final Zenveria zenveria;

    DownloadRunner(Zenveria zenveria) {
        this.zenveria = zenveria;
    }

    @Override
    public void run() {
        DownloadService service = Zenveria.getOrStartDownloadService();
        service.restartUpdater();
    }
}
