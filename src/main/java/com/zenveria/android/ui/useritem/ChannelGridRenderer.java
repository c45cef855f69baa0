/*
 * Renders channel items as grid cells. It picks the grid layout, the grid-width thumbnail size and
 * the large default thumbnail, and caches a ChannelGridHolder on each view's tag so
 * ChannelRenderer.bindView can fill it.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.video.escomedytv.R;

import java.util.Collection;

class ChannelGridRenderer extends ChannelRenderer {

    protected ChannelGridRenderer(GridLayoutSizes imageCache, DeviceSettings settings, Collection<ChannelId> channelIds) {
        super(imageCache, settings, channelIds);
    }

    @Override
    public int getLayoutId() {
        return R.layout.channel_grid_item;
    }

    @Override
    protected ChannelHolder getHolder(View v) {
        // Any ChannelHolder already on the tag is reused, so the holder is built once per inflated
        // view.
        ChannelHolder holder = (ChannelHolder) v.getTag();
        if (holder == null) {
            holder = new ChannelGridHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    @Override
    protected int getThumbnailSize() {
        return imageCache.getGridItemWidth();
    }

    @Override
    protected int getDefaultThumbnail() {
        return R.drawable.defaultthumb_large;
    }
}
