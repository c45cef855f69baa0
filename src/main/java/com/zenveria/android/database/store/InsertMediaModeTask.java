/*
 * Writes one MediaMode as a mediamodes row when run; MediaModeStore.save hands it to
 * DatabaseManager.execute.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.pieces.MediaMode;

class InsertMediaModeTask implements Runnable {
    final MediaModeStore store;
    final MediaMode mode;

    InsertMediaModeTask(MediaModeStore store, MediaMode mode) {
        this.store = store;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The values are gathered outside the lock, and only the insert holds store.lock. The
        // itemType, itemId and itemSlug fields fill the contentsource, user and episodeslug
        // columns that the store's queries filter on.
        ContentValues cv = new ContentValues();
        cv.put("contentsource", mode.itemType);
        cv.put("user", mode.itemId);
        cv.put("episodeslug", mode.itemSlug);
        cv.put("bitrate", mode.bitrate);
        cv.put("framerate", mode.frameRate);
        cv.put("url", mode.url);
        cv.put("streamingServer", mode.getStreamingServer());
        cv.put("streamingResource", mode.getStreamingResource());
        cv.put("contentType", mode.contentType);

        cv.put("containerType", mode.getContainerType().getStringId());
        cv.put("audioCodec", mode.audioCodec);
        cv.put("videoCodec", mode.videoCodec);
        cv.put("width", mode.width);
        cv.put("height", mode.height);
        synchronized (store.lock) {
            store.db.insert("mediamodes", null, cv);
        }
    }
}
