/*
 * Runs on the handler that AsyncDrawable.onLoaded posts to, and puts the loaded bitmap into the
 * ImageView only while the drawable is still loading and is still what the view shows. With
 * cross-fade on, the view gets a 150 ms transition from the placeholder to the bitmap. A
 * CrossFadeEnder posted after the same delay then swaps in the plain bitmap drawable.
 */
package com.zenveria.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Handles updating the ImageView with the new Bitmap
 */
class BitmapUpdater implements Runnable {

    final AsyncDrawable asyncDrawable;
    final Bitmap bitmap;

    BitmapUpdater(AsyncDrawable asyncDrawable, Bitmap bitmap) {
        this.asyncDrawable = asyncDrawable;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // This is false once refresh() has cancelled the loader, so a bitmap that arrives late is
        // dropped.
        if (asyncDrawable.isLoading()) {
            ImageView imageView = asyncDrawable.imageViewRef.get();
            if (imageView != null) {
                //check to make sure the AsyncDrawable is still being used by the ImageView
                Drawable currentDrawable = imageView.getDrawable();
                if (currentDrawable == asyncDrawable) {

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(imageView.getResources(), bitmap);
                    if (asyncDrawable.crossFade) {
                        Drawable prevDrawable = ((AsyncDrawable) currentDrawable).getWrapped();
                        TransitionDrawable transitionDrawable = new TransitionDrawable(
                                new Drawable[]{prevDrawable, bitmapDrawable});
                        imageView.setImageDrawable(transitionDrawable);
                        transitionDrawable.setCrossFadeEnabled(true);
                        // This uses the same 150 ms as the postDelayed below, so the ender runs
                        // just as the fade ends.
                        transitionDrawable.startTransition(150);
                        asyncDrawable.handler.postDelayed(
                                new CrossFadeEnder(this, transitionDrawable, bitmapDrawable), 150);
                    } else
                        imageView.setImageDrawable(bitmapDrawable);
                }
            }
        }
    }
}
