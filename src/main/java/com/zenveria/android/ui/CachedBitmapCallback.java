/*
 * Exposes a running Promise as an ImageRequest. cancel passes true to the promise's cancel. Each
 * load call attaches a CachedBitmapListener, which caches a non-null result under the stored key
 * before handing it to the caller.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.utils.ImageKey;
import com.zenveria.android.utils.ImageRequest;
import com.zenveria.android.utils.ValueLoadCallback;
import com.zenveria.android.utils.Promise;

/**
 * Promise wrapped in a ImageRequest
 */
class CachedBitmapCallback implements ImageRequest<Bitmap> {
    final DrawableManager owner;
    final Promise loader;
    final ImageKey request;

    CachedBitmapCallback(DrawableManager owner, Promise loader,
                         ImageKey request) {
        this.owner = owner;
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void cancel() {
        loader.cancel(true);
    }

    @Override
    public void load(ValueLoadCallback<Bitmap> callback) {
        loader.addListener(new CachedBitmapListener(this, callback));
    }
}
