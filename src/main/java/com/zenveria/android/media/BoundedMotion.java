package com.zenveria.android.media;

/**
 * Abstract motion bounded by minimum and maximum positions.
 */
public abstract class BoundedMotion {

    /**
     * The position and velocity of the motion.
     */
    protected float position;
    protected float velocity;

    /**
     * The maximum and minimum positions of the motion.
     */
    protected float maxBound = Float.MAX_VALUE;
    /**
     * Unbounded until the setters are called.
     */
    protected float minBound = -Float.MAX_VALUE;

    /**
     * The last time the motion was updated.
     */
    protected long lastTime = 0;

    protected abstract void step(int timeStepMs);

    public float getPosition() {
        return position;
    }

    public void setMaxBound(float maxBound) {
        this.maxBound = maxBound;
    }

    public void setMinBound(float minBound) {
        this.minBound = minBound;
    }

// ------------------------------------------------------------------------
//  Utility
// ------------------------------------------------------------------------

    public void reset(float position, float velocity, long time) {
        this.velocity = velocity;
        this.position = position;
        // time must come from the same clock as the values later passed to update.
        this.lastTime = time;
    }

    public void update(long currentTimeMillis) {
        // The time step is limited to 50 ms.
        final int steps = 50;
        // Long gaps are capped. Example: after 200 ms only a 50 ms step is simulated, so motion
        // lags real time but avoids one large unstable step.
        int timeStepMs = (int) (currentTimeMillis - lastTime);
        if (timeStepMs > steps) {
            timeStepMs = steps;
        }
        step(timeStepMs);
        // Set to the real time, not lastTime plus the capped step, so a capped gap is dropped, not
        // caught up later.
        lastTime = currentTimeMillis;
    }

// ------------------------------------------------------------------------
//  Physics
// ------------------------------------------------------------------------

    /**
     * Determines whether the motion has settled.
     *
     * @param velocityEpsilon The epsilon error threshold for 0 velocity.
     * @param positionEpsilon The epsilon for the inside of the window.
     * @return True if settled, false otherwise.
     */
    public boolean isSettled(float velocityEpsilon, float positionEpsilon) {

        final boolean isVelocityZero = Math.abs(velocity) < velocityEpsilon;
        // The bounds are widened by positionEpsilon on each side.
        final boolean isInside = position - positionEpsilon < maxBound &&
                position + positionEpsilon > minBound;

        return isVelocityZero && isInside;
    }

    /**
     * Gets the distance from the position to the bound it has crossed, or zero
     * if the position is within the bounds.
     *
     * @return The signed distance back to the crossed bound.
     */
    protected float getBoundsError() {

        float error = 0f;

        if (position > maxBound) {
            // Negative above the maximum, positive below the minimum. Example: maxBound 0.75,
            // position 0.8 gives -0.05.
            error = maxBound - position;
        } else if (position < minBound) {
            error = minBound - position;
        }

        return error;
    }
}
