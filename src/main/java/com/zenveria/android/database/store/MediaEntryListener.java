package com.zenveria.android.database.store;

import com.zenveria.android.pieces.MediaEntry;

/**
 * Callback receiving a {@link MediaEntry}.
 */
public interface MediaEntryListener {
    /**
     * Called with each entry that the caller delivers.
     */
    public void onMediaEntry(MediaEntry mediaEntry);
}
