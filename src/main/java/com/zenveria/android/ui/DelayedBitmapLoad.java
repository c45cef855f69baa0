/*
 * Loads only while the manager's prefix still equals the key captured at scheduling, so loads that
 * have become stale are dropped. A decoded bitmap is cached under its path and requested size. The
 * completion runnable then runs on the timer thread, and, if requested, the bitmap is posted to
 * the target on the main handler.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenveria.android.utils.ImageKey;

import java.util.TimerTask;

/**
 * Timer task that loads a bitmap and sends it to the given target
 */
class DelayedBitmapLoad extends TimerTask {
    final DrawableManager owner;
    private final String expectedKey;
    final BitmapTarget target;
    private final String path;
    private final Runnable onComplete;
    private final boolean notifyOnLoad;
    private final int requestedSize;
    private final int rotation;

    public DelayedBitmapLoad(DrawableManager owner, String path,
                             String expectedKey, BitmapTarget target,
                             Runnable onComplete, boolean notifyOnLoad, int requestedSize) {
        this.owner = owner;
        this.path = path;
        this.expectedKey = expectedKey;
        this.target = target;
        this.onComplete = onComplete;
        this.notifyOnLoad = notifyOnLoad;
        this.requestedSize = requestedSize;

        // rotation holds the size parsed from the path's name and drives subsampling in
        // buildOptions.
        rotation = DrawableManager.parseSizeFromName(path);
    }

    private BitmapFactory.Options buildOptions() {
        BitmapFactory.Options options = null;
        // Subsample only when the image is at least twice the requested size. With rotation 800
        // and requestedSize 300, 400 >= 300 but 200 < 300, so inSampleSize is 2; with 200 it is 4;
        // with 500 the options stay null.
        if (rotation >> 1 >= requestedSize) {
            options = new BitmapFactory.Options();
            if (rotation >> 2 >= requestedSize)
                options.inSampleSize = 4;
            else
                options.inSampleSize = 2;
        }
        return options;
    }

    private void finish(Bitmap b) {
        if (onComplete != null)
            onComplete.run();
        if (notifyOnLoad)
            owner.mainHandler.post(new BitmapDeliveryRunnable(this, b));
    }

    @Override
    public void run() {
        // A null prefix also skips the load.
        if (owner.prefix != null
                && TextUtils.equals(expectedKey, owner.prefix)) {
            try {
                Bitmap b = DrawableManager.loadScaledBitmap(path,
                        owner.cachePath, buildOptions(), requestedSize);
                // A null decode skips finish, so neither the completion runnable nor the target is
                // called.
                if (b != null) {
                    owner.cacheBitmap(new ImageKey(path,
                            requestedSize), b);
                    finish(b);
                }
            } catch (OutOfMemoryError e) {
                DrawableManager.log.e("OutOfMemoryError on fetching bitmap");
                synchronized (owner) {
                    DrawableManager.zenveria.releaseSomeMemory();
                }
            }
        }
    }
}
