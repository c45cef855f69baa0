package com.zenveria.android.media;

/**
 * Spring motion bounded by minimum and maximum values.
 */
public class SpringMotion extends BoundedMotion {

    /**
     * The stiffness of the spring.
     */
    private float stiffness;

    /**
     * The damping coefficient of the spring.
     */
    private float damping;

    /**
     * The friction coefficient applied while inside the bounds.
     */
    private float friction;

    private float computeAcceleration() {
        final float s = getBoundsError();
        if (s != 0) {
            // Outside the bounds the spring pulls back, damped by the velocity.
            final float a = s * stiffness / 1f - damping * velocity / 1f;
            return a;
        } else {
            // Inside the bounds only friction acts.
            final float f = -friction * velocity;
            return f;
        }
    }

    @Override
    protected void step(int TimeStepMs) {
        // Example: a 20 ms step is 0.02 s.
        final float timeStepSec = TimeStepMs / 1000f;

        // s = s0 + v0 t + (1/2) a t^2, v = v0 + a t
        final float acceleration = computeAcceleration();
        // Position must use the old velocity, so it is updated before velocity.
        position = (0.5f * acceleration * timeStepSec * timeStepSec) + (velocity * timeStepSec) + position;
        velocity = (acceleration * timeStepSec) + velocity;
    }

    /**
     * Sets the spring's stiffness and derives the damping coefficient from the damping ratio.
     *
     * @param stiffness Spring stiffness coefficient.
     * @param damping   Spring damping ratio.
     */
    public void setSpring(final float stiffness, final float damping) {
        this.stiffness = stiffness;
        // Damping coefficient is 2 * ratio * sqrt(stiffness); the defaults 50 and 1 give about
        // 14.14.
        this.damping = 2f * damping * (float) Math.sqrt(stiffness * 1f);
    }

    /**
     * Sets the friction coefficient.
     *
     * @param friction
     */
    public void setFriction(float friction) {
        this.friction = friction;
    }
}
