/*
 * Event wrapping a single media item that is set at construction and returned unchanged by
 * getMediaItem.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.AbstractItem;

public class MediaItemEvent extends BaseEvent {

    private final AbstractItem mediaItem;

    public MediaItemEvent(AbstractItem mediaItem) {
        this.mediaItem = mediaItem;
    }
    
    public AbstractItem getMediaItem() {
        return mediaItem;
    }
}
