package com.zenveria.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.zenveria.android.ui.WrapperDrawable;

/**
 * Support for asynchronously loading images into an ImageView
 */
public class ImageLoader {

    /**
     * Loads an image into the ImageView asynchronously using the supplied request.
     *
     * @param view           ImageView to display the image
     * @param defaultDrawable optional drawable to display while the image is loading
     * @param crossFade      optional flag to add fading transitions between drawables
     * @param request        instance to load the new image
     */
    public static void loadInto(ImageView view, Drawable defaultDrawable, boolean crossFade,
                                ImageRequest<Bitmap> request, Handler handler) {
        // Refresh the drawable being replaced first. For an AsyncDrawable this cancels its pending
        // load, so a late bitmap cannot land in this view.
        Drawable currentDrawable = view.getDrawable();
        if (currentDrawable instanceof WrapperDrawable)
            ((WrapperDrawable) currentDrawable).refresh();
        AsyncDrawable asyncDrawable = new AsyncDrawable(defaultDrawable, crossFade, handler);
        // Set before the load starts, so the updater's check that the view still shows this
        // drawable can pass.
        view.setImageDrawable(asyncDrawable);
        asyncDrawable.attachLoader(view, request);
    }
}
