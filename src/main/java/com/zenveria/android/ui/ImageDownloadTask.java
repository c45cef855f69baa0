/*
 * Downloads an image URL straight into the disk cache without decoding it, so the result type is
 * Void. In offline mode it fails at once with a TransferIOException.
 */
package com.zenveria.android.ui;

import android.net.TrafficStats;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.TransferIOException;
import com.zenveria.android.utils.AbstractLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

class ImageDownloadTask extends AbstractLoader<String, Void> {
    final DrawableManager owner;

    ImageDownloadTask(DrawableManager owner, Executor archiveExecutor, Executor networkExecutor) {
        super(archiveExecutor, networkExecutor);
        this.owner = owner;
    }

    @Override
    protected Void load(String path) throws IOException {
        if (Zenveria.isOffline()) {
            throw new TransferIOException();
        }
        // Tags this thread's socket traffic for TrafficStats; the finally clears it so executor
        // threads do not carry the tag into later work.
        TrafficStats.setThreadStatsTag(1);
        try {
            InputStream stream = Zenveria.getConnectionHelper().openStreamFromUrl(path, true);
            owner.diskCache.storeImageStream(path, stream, true);
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
        return null;
    }

}
