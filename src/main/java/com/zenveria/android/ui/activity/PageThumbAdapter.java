/*
 * Renderer for page thumbnails that marks the current page and loads each thumbnail through the
 * activity's image tracker. Each bind builds a square key from the entry, the page path and the
 * activity's thumbnail size, so thumbnails share the page image cache with other loads of that
 * size.
 */
package com.zenveria.android.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.ui.WrapperDrawable;
import com.zenveria.android.ui.useritem.BaseRenderer;
import com.zenveria.android.utils.MediaEntryKey;
import com.zenveria.android.utils.Priority;
import com.zenveria.android.video.escomedytv.R;

/**
 * Shows page thumbnails.
 * 
 */
public class PageThumbAdapter extends BaseRenderer<String> {

    final MmpmViewerActivity activity;

    /**
     * Constructor.
     * 
     */
    public PageThumbAdapter(MmpmViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_thumb_item;
    }

    @Override
    public void bindView(final View view, final String path, int position) {
        final View sel = view.findViewById(R.id.selection);
        // The current page gets an opaque grey background; every other page gets 0, which is fully
        // transparent.
        if (position == activity.pageState.getPage()) {
            sel.setBackgroundColor(0xff888888);
        } else {
            sel.setBackgroundColor(0);
        }
        final ImageView imageView =
                (ImageView) view.findViewById(R.id.image);

        // A recycled view may still hold a wrapper drawable from an earlier bind; it is refreshed
        // before the new image is requested.
        final Drawable oldDrawable = imageView.getDrawable();
        if (oldDrawable instanceof WrapperDrawable) {
            ((WrapperDrawable) oldDrawable).refresh();
        }
        final MediaEntryKey key =
                new MediaEntryKey(activity.mediaEntry, path, activity.thumbSize,
                        activity.thumbSize);

        final Drawable defaultDrawable =
                activity.getResources().getDrawable(R.drawable.defaultthumb_large);
        // Shows the default thumbnail until the image arrives and requests it at background
        // priority.
        activity.tracker.displayImage(imageView, key,
                activity.pageImageCache, defaultDrawable, Priority.BACKGROUND);
    }
}
