/*
 * Visible-rect listener that keeps the viewer's watermark bounds equal to the currently visible
 * rectangle.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Rect;

import com.zenveria.android.media.VisibleRectListener;

class ViewportListener implements VisibleRectListener {

    final MmpmViewerActivity activity;

    ViewportListener(MmpmViewerActivity mmpmViewerActivity) {
        activity = mmpmViewerActivity;
    }

    @Override
    public void onVisibleRectChanged(Rect rect) {
        activity.watermarkView.setBounds(rect);
    }
}
