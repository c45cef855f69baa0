/*
 * Keeps the image screen's watermark aligned with the image: each change in the visible rectangle
 * becomes the watermark view's new bounds.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Rect;

import com.zenveria.android.media.VisibleRectListener;

final class ImageRectListener implements VisibleRectListener {

    final ImageViewActivity activity;

    ImageRectListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibleRectChanged(Rect rect) {
        activity.watermarkView.setBounds(rect);
    }
}
