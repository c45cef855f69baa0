/*
 * Deletes every mediamodes row while holding the store's lock, which its queries and other write
 * tasks also take.
 */
package com.zenveria.android.database.store;

class ClearMediaModesTask implements Runnable {
    final MediaModeStore store;

    ClearMediaModesTask(MediaModeStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        synchronized (this.store.lock) {
            this.store.db.delete("mediamodes", null, null);
        }
    }
}
