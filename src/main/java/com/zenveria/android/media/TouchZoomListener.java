/*
 * Handles touch on a zoomable page view: pinch zoom, panning, flings, and horizontal swipes that
 * turn pages. Each event first goes to a gesture detector whose double-tap listener toggles zoom.
 * Events it declines drive a mode that starts undefined, becomes PAN once movement passes the
 * touch slop, becomes ZOOM when a second pointer lands far enough away, and resets on release. The
 * view size is refreshed on every event, so positions and velocities are passed to the controller
 * as fractions of the view.
 */
package com.zenveria.android.media;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.zenveria.android.utils.PlayerActions;

public class TouchZoomListener extends ZoomListener {

	private GestureDetector gestureDetector;
	private PageTurner navigator;

	/**
	 * These start at 1 rather than 0. onTouch replaces them before the gesture detector runs, so
	 * the double-tap listener uses the current size.
	 */
	int viewWidth = 1, viewHeight = 1;

	public TouchZoomListener(Context context, PageTurner pageNavigator) {
		super(context);
		this.navigator = pageNavigator;
		gestureDetector = new GestureDetector(context,
				new ZoomGestureListener(this));
		gestureDetector.setOnDoubleTapListener(new DoubleTapZoomListener(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		viewWidth = v.getWidth();
		viewHeight = v.getHeight();
		boolean consumed = false;

		// events taken by the gesture detector are reported as not consumed
		if (!gestureDetector.onTouchEvent(e)) {
			int action = e.getAction();
			float curX = e.getX();
			float curY = e.getY();

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(e);

			// A second pointer enters ZOOM only when the fingers are more than 10 px apart, so the
			// zoom ratio is never taken against a near-zero spacing.
			if (action == PlayerActions.getPointerDownAction()) {
				pinchDistance = getSpacing(e);
				if (pinchDistance > 10f) {
					getMidpoint(pinchCenter, e);
					mode = Mode.ZOOM;
				}
			} else
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					// Records whether the view was still moving before the fling is stopped.
					wasMoving = !controller.isSettled();
					controller.stopFling();
					downX = lastX = curX;
					downY = lastY = curY;
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					float vpDistX = (curX - lastX) / viewWidth;
					float vpDistY = (curY - lastY) / viewHeight;

					if (mode == Mode.ZOOM) {
						final float curSpacing = getSpacing(e);

						if (curSpacing > 10f) {
							// The ratio is relative to the previous move: spacing going from 200
							// to 220 px zooms by 1.1, and 220 then becomes the reference.
							float coef = curSpacing / pinchDistance;
							pinchDistance = curSpacing;
							controller.zoomAt(coef, pinchCenter.x / viewWidth,
									pinchCenter.y / viewHeight);
						}
					} else if (mode == Mode.PAN) {
						// Panning is held back while centered, or while pushed past an edge that
						// has a page beyond it, so the movement is left to the swipe check on
						// release.
						boolean atEdge = false;
						if (controller.isCentered()) {
							atEdge = true;
						} else if (navigator.hasPreviousPage()
								&& controller.isBeyondLeft()) {
							atEdge = true; // beyond left
						} else if (navigator.hasNextPage()
								&& controller.isBeyondRight()) {
							atEdge = true; // beyond right
						}
						if (!atEdge) {
							controller.pan(-vpDistX, -vpDistY);
						}
					} else {
						// Until the finger has moved touchSlop from the down point, neither
						// panning nor zooming happens.
						float dx = downX - curX;
						float dy = downY - curY;
						float d = (float) Math.sqrt(dx * dx + dy * dy);
						if (d >= touchSlop) {
							mode = Mode.PAN;
						}
					}

					lastX = curX;
					lastY = curY;
				}
					break;
				case MotionEvent.ACTION_UP: {
					if (mode == Mode.PAN) {
						controller.onSettled();
						float dx = curX - downX;
						float dy = curY - downY;
						// Horizontal movement must dominate: dx 120 with dy 30 counts as a swipe,
						// but dx 30 with dy 120 does not.
						boolean swiping = Math.abs(dy) < Math.abs(dx);
						boolean atEdge = controller.isCentered();
						if (swiping && navigator.hasPreviousPage()
								&& (controller.isBeyondLeft() || // already
																	// beyond
																	// the edge
																	// or
										(controller.isSettled() && atEdge && dx > 0))) { // moved
																							// beyond
																							// the
																							// edge
							navigator.goToPreviousPage();
							consumed = true;
						}
						if (swiping && navigator.hasNextPage()
								&& (controller.isBeyondRight() || // already
																	// beyond
																	// the edge
										(controller.isSettled() && atEdge && dx < 0))) { // moved
																							// beyond
																							// the
																							// edge
							navigator.goToNextPage();
							consumed = true;
						}
						// After a page turn, or when centered, the fling is stopped. Otherwise the
						// velocity is negated and scaled by the view size.
						if (consumed || controller.isCentered()) {
							controller.fling(0, 0);
						} else {
							velocityTracker.computeCurrentVelocity(velocityUnits);
							controller.fling(-velocityTracker.getXVelocity()
									/ viewWidth,
									-velocityTracker.getYVelocity()
											/ viewHeight);
						}
					} else {
						controller.fling(0, 0);
					}
					velocityTracker.recycle();
					velocityTracker = null;
					mode = Mode.UNDEFINED;
				}
					break;
				default:
					// Any other action, such as cancel, drops the tracker and resets the mode,
					// just as a release does.
					velocityTracker.recycle();
					velocityTracker = null;
					mode = Mode.UNDEFINED;
				}

			// Every event the detector declined is reported as consumed, whatever the page-turn
			// flag held.
			consumed = true;
		}
		return consumed;
	}

}
