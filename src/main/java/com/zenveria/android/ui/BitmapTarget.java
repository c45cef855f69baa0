/*
 * Receives a loaded bitmap; DelayedBitmapLoad calls it through the main handler.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

public interface BitmapTarget {
    public void onBitmapReady(Bitmap b);
}
