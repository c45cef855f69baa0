package com.zenveria.android.media;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the ViewTransform within bounds derived from the view scale and the image aspect ratio,
 * and re-clamps whenever the observed ZoomScale changes.
 */
public class ZoomController implements Observer {

    /**
     * The minimum and maximum values for the view X coordinate.
     */
    private float minX;
    private float maxX;

    /**
     * The minimum and maximum values for the view Y coordinate.
     */
    private float minY;
    private float maxY;

    private ZoomScale scale;

    final ViewTransform view = new ViewTransform();
    final SpringMotion xSpring = new SpringMotion();
    final SpringMotion ySpring = new SpringMotion();
    final Handler handler = new Handler();
    final Runnable stepTask = new ZoomAnimator(this);

    public ZoomController() {
        // Friction 2, stiffness 50, damping ratio 1.
        this(2f, 50f, 1f);
    }

    public ZoomController(final float friction, final float constantK, final float dampening) {

        xSpring.setFriction(friction);
        ySpring.setFriction(friction);
        xSpring.setSpring(constantK, dampening);
        ySpring.setSpring(constantK, dampening);
    }

    /**
     * Gets the allowed error for the position bound. The value is in range [0, 0.5).
     *
     * @param viewScale The view scale.
     * @return The allowed position error.
     */
    private float edgeSlack(final float viewScale) {
        // Example: viewScale 2 gives 0.25, so bounds are 0.25 to 0.75. At viewScale 1 or below it
        // is 0, pinning the position to 0.5.
        return Math.max(0f, 0.5f * ((viewScale - 1f) / viewScale));
    }

    private void clampScale() {
        // The view scale is kept within 1 to 16.
        if (view.getScale() < 1f) {
            view.setScale(1f);
        } else if (view.getScale() > 16f) {
            view.setScale(16f);
        }
    }

    /**
     * Recalculates the bounds on the X and Y coordinates.
     */
    private void updateBounds() {
        // setScale must have been called before this.
        final float scale = this.scale.getScale();
        float xLimit = view.getXLimit(scale);
        float yLimit = view.getYLimit(scale);

        minX = 0.5f - edgeSlack(xLimit);
        maxX = 0.5f + edgeSlack(xLimit);
        minY = 0.5f - edgeSlack(yLimit);
        maxY = 0.5f + edgeSlack(yLimit);
    }

    public ViewTransform getView() {
        return view;
    }

    public void setScale(final ZoomScale scale) {
        if (this.scale != null)
            this.scale.deleteObserver(this);
        this.scale = scale;
        // The scale passed in must not be null.
        this.scale.addObserver(this);
    }

// ------------------------------------------------------------------------
//  Physical properties
// ------------------------------------------------------------------------

    public void pan(float dx, float dy) {
        final float scale = this.scale.getScale();
        float x = view.getXLimit(scale);
        // Dividing by the effective scale makes the same finger movement move the content the same
        // on-screen distance at any zoom.
        dx = (dx / x);
        float y = view.getYLimit(scale);
        dy = (dy / y);

        // No further movement past a bound in the direction away from it.
        if (view.getX() > maxX && dx > 0 || view.getX() < minX && dx < 0) {
            dx = dx * 0f;
        }
        if (view.getY() > maxY && dy > 0 || view.getY() < minY && dy < 0) {
            dy = dy * 0f;
        }

        final float x2 = view.getX() + dx;
        final float y2 = view.getY() + dy;
        view.setX(x2);
        view.setY(y2);

        view.notifyObservers();
    }

    public void zoomAt(final float deltaScale, final float xPercent, final float yPercent) {

        final float scale = this.scale.getScale();

        final float sxa = view.getXLimit(scale);
        final float sya = view.getYLimit(scale);
        view.setScale(view.getScale() * deltaScale);
        clampScale();

        final float sxb = view.getXLimit(scale);
        final float syb = view.getYLimit(scale);

        // Shift the position so that the zoom is centred on the given point.
        final float difX = (1f / sxa - 1f / sxb) * (xPercent - 0.5f);
        final float difY = (1f / sya - 1f / syb) * (yPercent - 0.5f);
        view.setX(view.getX() + difX);
        view.setY(view.getY() + difY);

        // Bounds must follow the new scale before observers see it.
        updateBounds();
        view.notifyObservers();
    }

// ------------------------------------------------------------------------
//  Flinging
// ------------------------------------------------------------------------

    public boolean isSettled() {

        // Thresholds are in normalized view units.
        return xSpring.isSettled(0.004f, 0.01f) &&
                ySpring.isSettled(0.004f, 0.01f);
    }

    public void onSettled() {


    }

    public void fling(float velocityX, float velocityY) {
        final float scale = this.scale.getScale();
        final long t = SystemClock.uptimeMillis();
        final float xv = velocityX / view.getXLimit(scale);
        final float yv = velocityY / view.getYLimit(scale);

        // The springs copy the bounds as they are now; later bound changes do not reach a running
        // fling.
        xSpring.reset(view.getX(), xv, t);
        ySpring.reset(view.getY(), yv, t);
        xSpring.setMinBound(minX);
        xSpring.setMaxBound(maxX);
        ySpring.setMinBound(minY);
        ySpring.setMaxBound(maxY);

        // The first step runs at once; ZoomAnimator reposts until settled.
        handler.post(stepTask);
    }

    public void stopFling() {
        handler.removeCallbacks(stepTask);
    }

    /**
     * Gets a boolean value that indicates whether the position is far enough left.
     *
     * @return True if far left.
     */
    public boolean isBeyondLeft() {

        // A sixth of the bound width; with no slack any x below minX counts.
        float flingScalar = (maxX - minX) / 6f;
        return view.getX() < minX - flingScalar;
    }

    /**
     * Gets a boolean value that indicates whether the position is far enough right.
     *
     * @return True if far right.
     */
    public boolean isBeyondRight() {

        float flingScalar = (maxX - minX) / 6f;
        return maxX + flingScalar < view.getX();
    }

    /**
     * Gets a value that indicates whether the X bounds are centred.
     *
     * @return If the X bounds are centred.
     */
    public boolean isCentered() {
        // True when both bounds lie within 0.001 of 0.5, that is, when there is no horizontal
        // slack.
        return (0.499 < maxX && maxX < 0.501) &&
                (0.499 < minX && minX < 0.501);
    }

    @Override
    public void update(Observable observable, Object data) {
        clampScale();
        updateBounds();
    }
}
