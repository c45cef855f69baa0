package com.zenveria.android.media;

import android.os.SystemClock;

/**
 * One animation frame; it reposts itself until both springs settle.
 */
class ZoomAnimator implements Runnable {

    final ZoomController controller;

    ZoomAnimator(final ZoomController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        final long currentTimeMillis = SystemClock.uptimeMillis();
        controller.xSpring.update(currentTimeMillis);
        controller.ySpring.update(currentTimeMillis);
        controller.view.setX(controller.xSpring.getPosition());
        controller.view.setY(controller.ySpring.getPosition());

        // Keep stepping roughly every 20 ms until the motion settles.
        if (!controller.isSettled()) {
            final long runningTimeMillis = SystemClock.uptimeMillis();
            // The time spent in this frame is subtracted; a zero or negative delay runs the next
            // frame as soon as possible.
            controller.handler.postDelayed(controller.stepTask, 20 - (runningTimeMillis - currentTimeMillis));
        }
        // Observers are notified on the last frame as well, so the settled position is drawn.
        controller.view.notifyObservers();
    }
}
