/*
 * On promise completion, caches a non-null bitmap in the DrawableManager under the wrapper's key,
 * then passes it to the caller.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.utils.Callback;
import com.zenveria.android.utils.ValueLoadCallback;
import com.zenveria.android.utils.Result;

class LoaderBitmapListener implements Callback<Bitmap> {
    final LoaderBitmapCallback parent;
    final ValueLoadCallback callback;

    LoaderBitmapListener(LoaderBitmapCallback parent, ValueLoadCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onComplete(Result<Bitmap> result) {
        Bitmap b = result.getValue();
        if (b != null)
            parent.owner.cacheBitmap(
                    parent.request, b);
        // Runs for null too, so callers see a failure as a null bitmap.
        callback.onLoaded(b);
    }
}
