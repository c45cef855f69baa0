/*
 * Event carrying one media entry, fixed at construction and returned by getEntry.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.MediaEntry;

public class MediaEntryEvent extends BaseEvent {

    private final MediaEntry entry;

    public MediaEntryEvent(MediaEntry entry) {
        this.entry = entry;
    }

    public MediaEntry getEntry() {
        return entry;
    }

}
