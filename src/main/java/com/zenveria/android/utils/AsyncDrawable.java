package com.zenveria.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.zenveria.android.ui.WrapperDrawable;

import java.lang.ref.WeakReference;

/**
 * A subclass of {@link WrapperDrawable} that has its {@link android.graphics.Bitmap} loaded
 * asynchronously, then updates the ImageView to a new Drawable when complete.
 */
class AsyncDrawable extends WrapperDrawable implements ValueLoadCallback<Bitmap> {

    final Handler handler;
    protected final boolean crossFade;
    protected WeakReference<ImageView> imageViewRef;

    protected volatile ImageRequest<Bitmap> loader;

    public AsyncDrawable(Drawable drawable, boolean crossFade, Handler handler) {
        super(drawable);
        this.crossFade = crossFade;
        this.handler = handler;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // A null bitmap, or one arriving after refresh(), is dropped.
        if (bitmap == null || loader == null)
            return;
        // The view change is posted to the handler rather than done on the calling thread.
        handler.post(new BitmapUpdater(this, bitmap));
    }

    /**
     * Attach the loader to this  {@link WrapperDrawable} and start it.
     *
     * @param view ImageView to which this is attached
     */
    public void attachLoader(ImageView view, ImageRequest<Bitmap> loader) {
        // Weak, so a pending load does not keep the view alive.
        imageViewRef = new WeakReference<>(view);
        // Set before load(), so a callback fired during load() passes the null check in onLoaded.
        this.loader = loader;
        loader.load(this);
    }

    @Override
    public void refresh() {
        if (loader != null) {
            //cancel any pending requests
            loader.cancel();
            loader = null;
        }
    }

    public boolean isLoading() {
        return loader != null;
    }
}
