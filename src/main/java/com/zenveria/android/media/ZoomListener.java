package com.zenveria.android.media;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenveria.android.utils.PlayerActions;

import java.util.Timer;

public class ZoomListener implements View.OnTouchListener {

    /**
     * Gesture state; it stays UNDEFINED until a pan or zoom is recognised, and is set back to
     * UNDEFINED after an up or any other unhandled action.
     */
    public static enum Mode {UNDEFINED, PAN, ZOOM}

    /**
     * Minimum distance in pixels from the down point that a single touch must travel before moves
     * count as a pan.
     */
    protected final int touchSlop;
    /**
     * Units passed to computeCurrentVelocity; 1000 gives velocities in pixels per second.
     */
    protected final int velocityUnits;
    /**
     * Position of the previous event, used for per-move pan deltas.
     */
    protected float lastX;
    protected float lastY;
    /**
     * Position of the down event, used only for the touch-slop test.
     */
    protected float downX;
    protected float downY;
    protected Mode mode = Mode.UNDEFINED;
    protected ZoomController controller;
    /**
     * Spacing at the last accepted zoom step; each move's spacing divided by it becomes that
     * step's zoom factor.
     */
    protected float pinchDistance;
    protected PointF pinchCenter = new PointF();
    protected final Handler handler = new Handler();
    protected final Runnable updateTask = new ZoomUpdater(this);
    protected VelocityTracker velocityTracker;
    protected Context context;
    protected boolean wasMoving;
    protected Timer timer;

    /**
     * Finds the pinch centre. A pointf is used such that the data is returned to
     * the caller without allocation.
     *
     * @param point Pointf resulting value.
     * @param event The motion event.
     */
    protected void getMidpoint(PointF point, MotionEvent event) {
        PlayerActions.midpoint(point, event);
    }

    public ZoomListener(Context context) {
        this.context = context;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        velocityUnits = 1000;

        timer = new Timer();
    }

    public void setController(ZoomController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int actionWithPointer = event.getAction();
        final float eventX = event.getX();
        final float eventY = event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // Every event, including the down, is added so that the velocity computed on up spans the
        // whole gesture.
        velocityTracker.addMovement(event);

        if (actionWithPointer == PlayerActions.pointerDownAction()) {
            pinchDistance = getSpacing(event);
            // A spacing of 10 or less is ignored, and the mode is left as it was.
            if (pinchDistance > 10f) {
                getMidpoint(pinchCenter, event);
                mode = Mode.ZOOM;
            }

        } else {
            switch (actionWithPointer) {
                case MotionEvent.ACTION_DOWN:

                    // Records whether a fling was still running, then stops it so the finger takes
                    // over the position.
                    wasMoving = !controller.isSettled();
                    controller.stopFling();
                    // Last and down positions both start at the touch point.
                    downX = lastX = eventX;
                    downY = lastY = eventY;
                    break;
                case MotionEvent.ACTION_UP: {

                    if (mode == Mode.PAN) {
                        velocityTracker.computeCurrentVelocity(velocityUnits);
                        // Velocity is negated and divided by the view size to match the
                        // controller's fractional coordinates, e.g. -500 px/s on a 1000 px wide
                        // view gives 0.5.
                        final float velocityX = -velocityTracker.getXVelocity() / view.getWidth();
                        final float velocityY = -velocityTracker.getYVelocity() / view.getHeight();
                        controller.fling(velocityX, velocityY);

                    } else {
                        // Releases that were not pans still fling with zero velocity, so the
                        // springs pull a view that lies outside its bounds back in.
                        controller.fling(0f, 0f);
                    }

                    // The tracker is recycled and cleared so the next event obtains a fresh one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    mode = Mode.UNDEFINED;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // Deltas are fractions of the view size; they are computed on every move but
                    // used only when panning.
                    float dx = (eventX - lastX) / view.getWidth();
                    float dy = (eventY - lastY) / view.getHeight();

                    if (mode == Mode.ZOOM) {

                        final float newDistance = getSpacing(event);
                        if (newDistance > 10f) {
                            // The factor is relative to the previous step, e.g. spacing going from
                            // 100 to 120 gives 1.2, and 120 becomes the base for the next move.
                            float scale = newDistance / pinchDistance;
                            pinchDistance = newDistance;
                            // The centre stays where the pinch began and is passed as a fraction
                            // of the view size.
                            controller.zoomAt(scale, pinchCenter.x / view.getWidth(), pinchCenter.y / view.getHeight());
                        }
                    } else if (mode == Mode.PAN) {
                        // Deltas are negated, so the transform moves opposite to the drag.
                        controller.pan(-dx, -dy);
                    } else {
                        // Start panning once the touch has moved beyond the touch slop.
                        final float hdx = downX - eventX;
                        final float hdy = downY - eventY;
                        // Example: slop 8 and a move of 6, 6 gives 8.49, which is at least 8, so
                        // PAN starts; this move itself does not pan.
                        if ((float) Math.sqrt(hdx * hdx + hdy * hdy) >= (float) touchSlop) {
                            mode = Mode.PAN;
                        }
                    }

                    // Updated on every move, including those before a pan starts, so the first pan
                    // delta is measured from the previous event, not from the down point.
                    lastX = eventX;
                    lastY = eventY;

                    break;
                }
                // Any other action ends the gesture without a fling.
                default: {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    mode = Mode.UNDEFINED;
                }
            }
        }
        // The event is consumed in every case.
        return true;
    }

    /**
     * Determines the pinch gesture spacing.
     *
     * @param event The motion event.
     * @return The distance between the points.
     */
    protected float getSpacing(MotionEvent event) {
        return PlayerActions.spacing(event);
    }
}
