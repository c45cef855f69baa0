/*
 * Adapts an ImageView to BitmapTarget, so a delayed load can set the delivered bitmap as the
 * view's image.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageViewTarget implements BitmapTarget {
    final DrawableManager owner;
    final ImageView imageView;

    ImageViewTarget(DrawableManager owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapReady(Bitmap b) {
        imageView.setImageBitmap(b);
    }
}
