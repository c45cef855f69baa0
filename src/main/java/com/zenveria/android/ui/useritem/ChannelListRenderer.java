/*
 * Renders channel items as list rows. It uses the list layout, the cache's thumbnail size and the
 * small default thumbnail, with a ChannelListHolder cached on the view tag.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.video.escomedytv.R;

import java.util.Collection;

class ChannelListRenderer extends ChannelRenderer {

    protected ChannelListRenderer(GridLayoutSizes imageCache, DeviceSettings settings, Collection<ChannelId> channelIds) {
        super(imageCache, settings, channelIds);
    }

    @Override
    public int getLayoutId() {
        return R.layout.channel_list_item;
    }

    @Override
    protected ChannelHolder getHolder(View v) {
        ChannelHolder item = null;
        Object tag = v.getTag();
        // An untagged view gets a new ChannelListHolder stored as its tag; a tagged one is cast
        // back, which assumes the tag is a ChannelHolder.
        if (tag == null) {
            item = new ChannelListHolder(v);
            v.setTag(item);
        } else {
            item = (ChannelHolder) tag;
        }
        return item;
    }

    @Override
    protected int getThumbnailSize() {
        return imageCache.getThumbnailSize();
    }

    @Override
    protected int getDefaultThumbnail() {
        return R.drawable.defaultthumb;
    }
}
