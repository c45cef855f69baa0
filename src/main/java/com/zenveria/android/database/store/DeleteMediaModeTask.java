/*
 * Deletes the mediamodes rows of one episode, matched by content source, episode slug and user,
 * inside the store's lock. The arguments are captured at construction so that the deletion can run
 * later as a Runnable.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.database.cursor.CursorReader;

class DeleteMediaModeTask implements Runnable {
    final MediaModeStore store;
    final String contentSource;
    final String episodeSlug;
    final String user;

    DeleteMediaModeTask(MediaModeStore store, String contentSource, String episodeSlug, String user) {
        this.store = store;
        this.contentSource = contentSource;
        this.episodeSlug = episodeSlug;
        this.user = user;
    }

    @Override
    public void run() {
        synchronized (this.store.lock) {
            this.store.db
                    .delete("mediamodes",
                            "contentsource=? and episodeslug=? and user=?",
                            CursorReader.arrayOf(this.contentSource,
                                    this.episodeSlug, this.user));
        }
    }
}
