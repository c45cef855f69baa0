package com.zenveria.android.media;

import java.util.Observable;

/**
 * View transform data for the zoom image view.
 */
public class ViewTransform extends Observable implements Cloneable {

    private float x;
    private float y;
    private float scale;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Effective X scale: a zoom below 1 reduces it, above 1 keeps it. Example: scale 2, zoom 0.5
     * gives 1.
     */
    public float getXLimit(final float zoom) {
        return Math.min(scale, scale * zoom);
    }

    /**
     * Y divides instead. Example: scale 2, zoom 3.16 gives about 0.63.
     */
    public float getYLimit(final float zoom) {
        return Math.min(scale, scale / zoom);
    }

    /**
     * Sets the X coordinate. NaN values are ignored.
     *
     * @param x The x coordinate.
     */
    public void setX(final float x) {
        // NaN is rejected here but not in setY or setScale.
        if (x != this.x && !Float.isNaN(x)) {
            this.x = x;
            this.setChanged();
        }
    }

    /**
     * Sets the Y coordinate.
     *
     * @param y The y coordinate.
     */
    public void setY(final float y) {
        if (y != this.y) {
            this.y = y;
            this.setChanged();
        }
    }

    /**
     * Sets the zoom scale.
     *
     * @param scale The scale value.
     */
    public void setScale(final float scale) {
        if (scale != this.scale) {
            this.scale = scale;
            this.setChanged();
        }
    }

    public ViewTransform copy() {
        final ViewTransform result = new ViewTransform();
        result.x = x;
        result.y = y;
        result.scale = scale;
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Public so observers can be notified without a value change, since Observable.setChanged is
     * protected.
     */
    public void notifyChanged() {
        this.setChanged();
    }
}
