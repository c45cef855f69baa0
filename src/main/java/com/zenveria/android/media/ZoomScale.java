package com.zenveria.android.media;

import java.util.Observable;

/**
 * Scale data for the zoom image view.
 */
public class ZoomScale extends Observable implements Cloneable {

    private float scale;

    public float getScale() {
        return scale;
    }

    /**
     * Sets the scale to the ratio of the image's aspect ratio and the view's aspect ratio.
     *
     * @param viewWidth   The view width in pixels.
     * @param viewHeight  The view height in pixels.
     * @param imageWidth  The image width in pixels.
     * @param imageHeight The image height in pixels.
     */
    public void updateScale(final float viewWidth, final float viewHeight, final float imageWidth, final float imageHeight) {
        // Example: a 1600x900 image in a 1080x1920 view gives 1.778 / 0.5625 = 3.16.
        final float imageRatio = imageWidth / imageHeight;
        final float viewRatio = viewWidth / viewHeight;
        final float scale = imageRatio / viewRatio;
        // A zero width or height gives NaN or infinity and is ignored. Only setChanged is called;
        // the caller notifies observers.
        if (!Float.isNaN(scale) && !Float.isInfinite(scale) && scale != this.scale) {
            this.scale = scale;
            this.setChanged();
        }
    }

    public ZoomScale copy() {
        final ZoomScale result = new ZoomScale();
        result.scale = scale;
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
