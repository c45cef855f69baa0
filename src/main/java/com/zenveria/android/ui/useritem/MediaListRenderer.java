/*
 * Renders media items as list rows with the list layout, the cache's thumbnail size, the small
 * default thumbnail and dark type icons, keeping a MediaListHolder on each view's tag.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.activity.ValueIndexLookup;
import com.zenveria.android.video.escomedytv.R;

class MediaListRenderer extends MediaItemRenderer {

    public MediaListRenderer(ValueIndexLookup activity, GridLayoutSizes imageCache, DeviceSettings settings) {
        super(activity, imageCache, settings);
    }

    @Override
    public int getLayoutId() {
        return R.layout.multimedia_list_item;
    }

    @Override
    protected int getIconResId(MediaItemType mediaItemType) {
        // A null type falls back to the dark unsupported-document icon.
        return mediaItemType != null
                ? mediaItemType.getListIconResourceId()
                : R.drawable.doctype_unsupported_dark;
    }

    @Override
    protected MediaItemHolder getHolder(View v) {
        MediaItemHolder item = null;
        Object tag = v.getTag();
        // Only an untagged view gets a new MediaListHolder; otherwise the tag is cast back and
        // reused, so the holder is made once per view.
        if (tag == null) {
            item = new MediaListHolder(v);
            v.setTag(item);
        } else {
            item = (MediaItemHolder) tag;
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
