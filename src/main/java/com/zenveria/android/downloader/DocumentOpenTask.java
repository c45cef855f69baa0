/*
 * Background job that asks the download service, starting it if needed, to download the given
 * document's item with both flags set to true.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.Document;

class DocumentOpenTask implements Runnable {

    final MediaCacheManager manager;
    final Document document;

    DocumentOpenTask(MediaCacheManager manager, Document document) {
        this.manager = manager;
        this.document = document;
    }

    @Override
    public void run() {
        Zenveria.getOrStartDownloadService().submitDownload(document.getItemId(), true, true);
    }
}
