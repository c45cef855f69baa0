/*
 * Toggles zoom on a double tap. A view zoomed past scale 1 is reset to the centre at scale 1;
 * otherwise it zooms by 1.5 at the tap point.
 */
package com.zenveria.android.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {
	final TouchZoomListener owner;
	
	DoubleTapZoomListener(TouchZoomListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The tap point is passed as a fraction of the view size, so a tap at (300, 200) in a
		// 600x400 view zooms at (0.5, 0.5).
		if (owner.controller.getView().getScale() > 1) {
			ViewTransform view = owner.controller.getView();
			view.setX(0.5f);
			view.setY(0.5f);
			view.setScale(1f);
			view.notifyObservers();
			owner.controller.update(null, null);
		} else {
			owner.controller.zoomAt(1.5f, e.getX() / owner.viewWidth, e.getY()
					/ owner.viewHeight);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
