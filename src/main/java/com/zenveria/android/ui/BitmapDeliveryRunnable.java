package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.Zenveria;

/**
 * Main thread runnable, delivers the loaded bitmap to the target and
 * broadcasts that an image was fetched.
 */
class BitmapDeliveryRunnable implements Runnable {
    final DelayedBitmapLoad owner;
    final Bitmap bitmap;

    BitmapDeliveryRunnable(DelayedBitmapLoad owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.target.onBitmapReady(bitmap);
        // The broadcast is sent only after the target has received the bitmap, both on the main
        // thread.
        Zenveria.getInstance().sendBroadcast(
                Zenveria.imageFetchedIntent);
    }
}
