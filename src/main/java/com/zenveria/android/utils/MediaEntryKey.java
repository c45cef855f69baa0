package com.zenveria.android.utils;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;

/**
 * Image key bound to a media entry. Two keys are equal only if the
 * image keys match and the entries share the same item id.
 */
public class MediaEntryKey extends ImageKey {

    private final MediaEntry entry;

    public MediaEntryKey(MediaEntry entry, String url, int width, int height) 
    {
        super(url, width, height);
        this.entry = entry;
    }

    public MediaEntry getEntry() 
    {
        return entry;
    }

    public ItemId getItemId() 
    {
        return entry.getItemId();
    }

    /**
     * Equal only when the runtime classes match, the image key parts match and the item ids are
     * equal. Entry must not be null here.
     */
    @Override
    public boolean equals(Object o) 
    {
        if (this == o) { return true; }
        else if (!super.equals(o) || getClass() != o.getClass()) { return false; }
        else {
            MediaEntryKey key = (MediaEntryKey)o; 
            return getItemId().equals(key.getItemId());
        }
    }

    @Override
    public int hashCode() 
    {
        // Mixes in the item id hash so keys equal under equals hash alike. A null item id adds 0.
        int code = super.hashCode();
        ItemId iid = entry.getItemId();
        return 31 * code + ((iid == null) ? 0 : iid.hashCode());
    }

}
