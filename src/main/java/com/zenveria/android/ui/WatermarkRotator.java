package com.zenveria.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.zenveria.android.enums.Alignment;

import java.lang.ref.WeakReference;

/**
 * Moves a watermark view through the rotateable alignments on a timer
 * 
 *
 */
public class WatermarkRotator {
	/**
	 * Shared by all rotators; each message carries its rotator as obj, so removeMessages(1, this)
	 * clears only this rotator's ticks.
	 */
	private static final Handler handler = new RotateHandler();
	
	/**
	 * Weak so queued messages do not keep the view alive; rotation stops once it is collected.
	 */
	private final WeakReference<View> viewRef;
	
	private boolean rotating;
	private Alignment alignment;
	
	public WatermarkRotator(View view) {
		viewRef = new WeakReference<View>(view);
	}
	
	private void advanceRotation() {
		alignment = Alignment.getNextRotateable(alignment);

		applyAlignment(alignment);
	}
	
	
	public void startRotation() {
		// Clears any queued tick so each rotator has at most one timer.
		stopRotation();

		rotating = true;
		advanceRotation();
		// After 10 s the handler calls startRotation again, moving to the next alignment.
		handler.sendMessageDelayed(Message.obtain(null, 1, this), 10000);
	}

	protected void applyAlignment(Alignment alignment) {
		final View view = viewRef.get();
		if (view != null) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.gravity = alignment.asGravity();
			view.setLayoutParams(params);
		} else {
			// object GC'd
			stopRotation();
		}
	}
	
	/**
	 * stops the rotation, however does not destroy the current rotator
	 * 
	 */
	public void stopRotation() {
		rotating = false;
		handler.removeMessages(1, this);
	}

	public void cancelPending() {
		handler.removeMessages(1, this);
	}
	
	/**
	 * restarts the rotation if it was active
	 */
	public void resume() {
		if (rotating)
			startRotation();
	}
}
