package com.zenveria.android.utils;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch and view helpers for the players' zoom gestures.
 */
public final class PlayerActions {

    private PlayerActions() {
    }

    public static int getPointerDownAction() {
        return MotionEvent.ACTION_POINTER_DOWN;
    }

    public static int pointerDownAction() {
        return getPointerDownAction();
    }

    /**
     * Sets point to the middle of the first two pointers.
     */
    public static void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Distance between the first two pointers.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
