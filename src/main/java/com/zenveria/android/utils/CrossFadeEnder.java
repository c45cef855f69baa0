package com.zenveria.android.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Replaces the finished cross fade transition with the plain bitmap drawable
 */
class CrossFadeEnder implements Runnable {

    final BitmapUpdater updater;
    final TransitionDrawable transition;
    final BitmapDrawable bitmapDrawable;

    CrossFadeEnder(BitmapUpdater updater, TransitionDrawable transition, BitmapDrawable bitmapDrawable) {
        this.updater = updater;
        this.transition = transition;
        this.bitmapDrawable = bitmapDrawable;
    }

    @Override
    public void run() {
        //only if the view still shows the transition
        ImageView imageView = updater.asyncDrawable.imageViewRef.get();
        // Swapping in the plain BitmapDrawable drops the TransitionDrawable and its placeholder
        // layer. A newer drawable is left alone.
        if (imageView != null && imageView.getDrawable() == transition) {
            imageView.setImageDrawable(bitmapDrawable);
        }
    }
}
