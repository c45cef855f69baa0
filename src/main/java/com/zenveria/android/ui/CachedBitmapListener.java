/*
 * Completion listener for CachedBitmapCallback: stores a non-null bitmap in the DrawableManager
 * cache under the request key, then reports it.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.utils.Callback;
import com.zenveria.android.utils.ValueLoadCallback;
import com.zenveria.android.utils.Result;

class CachedBitmapListener implements Callback<Bitmap> {
    final CachedBitmapCallback parent;
    final ValueLoadCallback callback;

    CachedBitmapListener(CachedBitmapCallback parent, ValueLoadCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onComplete(Result<Bitmap> result) {
        Bitmap b = result.getValue();
        if (b != null)
            parent.owner.cacheBitmap(
                    parent.request, b);
        // Called even for null, so the caller learns of a failed load.
        callback.onLoaded(b);
    }
}
