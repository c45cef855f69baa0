package com.zenveria.android.event;

import com.zenveria.android.pieces.AbstractItem;

public class MediaItemEvent extends BaseEvent {

    private AbstractItem mediaItem;
    
    public AbstractItem getMediaItem() {
        return mediaItem;
    }
}
