/*
 * Gesture listener for the touch listener's detector. Its onDown returns false, so the detector
 * leaves down events to TouchZoomListener's own handling.
 */
package com.zenveria.android.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
	final TouchZoomListener owner;
	
	ZoomGestureListener(TouchZoomListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

}
