package com.zenveria.android.media;

/**
 * Immutable pair of coordinates.
 */
public class Vector2 {

    final float x;
    final float y;

    Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
