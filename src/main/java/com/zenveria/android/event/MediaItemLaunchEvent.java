/*
 * Announces a launch of a media item. Two flags, fixed at construction, tell whether this is the
 * first launch and whether it is the last.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.AbstractItem;

public class MediaItemLaunchEvent extends BaseEvent {

    private final AbstractItem mediaItem;
    private final boolean firstLaunch;
    private final boolean lastLaunch;

    public MediaItemLaunchEvent(AbstractItem mediaItem, boolean isFirstLaunch, boolean isLastLaunch) {
        this.mediaItem = mediaItem;
        this.firstLaunch = isFirstLaunch;
        this.lastLaunch = isLastLaunch;
    }

    public AbstractItem getMediaItem() {
        return mediaItem;
    }
    
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isLastLaunch() {
        return lastLaunch;
    }

    @Override
    public String toString() {
        // Only firstLaunch appears in the text; lastLaunch is left out.
        return "MediaItemLaunchEvent[mediaItem=" + this.mediaItem + ",firstLaunch=" + firstLaunch + "]";
    }
    
}
