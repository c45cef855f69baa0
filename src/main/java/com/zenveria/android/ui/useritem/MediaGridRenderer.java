/*
 * Renders media items as grid cells with the grid layout, grid-width thumbnails, the large default
 * thumbnail and white type icons, caching a MediaGridHolder on each view's tag.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.activity.ValueIndexLookup;
import com.zenveria.android.video.escomedytv.R;

class MediaGridRenderer extends MediaItemRenderer {

    public MediaGridRenderer(ValueIndexLookup activity, GridLayoutSizes imageCache, DeviceSettings settings) {
        super(activity, imageCache, settings);
    }

    @Override
    public int getLayoutId() {
        return R.layout.multimedia_grid_item;
    }

    @Override
    protected int getIconResId(MediaItemType mediaItemType) {
        // A null type falls back to the white unsupported-document icon, so a missing type still
        // gets an icon.
        return mediaItemType != null
                ? mediaItemType.getGridIconResourceId()
                : R.drawable.doctype_unsupported_white;
    }

    @Override
    protected MediaItemHolder getHolder(View v) {
        // An existing MediaItemHolder tag is reused; only an untagged view gets a new holder.
        MediaItemHolder item = (MediaItemHolder) v.getTag();
        if (item == null) {
            item = new MediaGridHolder(v);
            v.setTag(item);
        }
        return item;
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
