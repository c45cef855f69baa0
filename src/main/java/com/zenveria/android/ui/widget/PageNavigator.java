/*
 * Touch layer that turns taps into page requests and tracks whether overlay controls are shown,
 * broadcasting both to registered listeners. It sees every touch through onInterceptTouchEvent but
 * never takes the stream, so children still get their events. A press while controls are visible
 * moves to CONTROLLER_HIDING, and its release ends at CONTROLLER_HIDDEN. A middle tap while hidden
 * shows them again, so middle taps toggle the controls. Taps near the right or left edge request
 * the next or previous page.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets notify to handle page request
 */
public class PageNavigator extends FrameLayout {
	private final Handler handler = new Handler();
	private final List<NavigatorListener> listeners = new ArrayList<NavigatorListener>(3);
	private GestureDetector gestureDetector;
	/**
	 * Starts null, so the first setState call in initialize always assigns and notifies.
	 */
	State state;

	public interface NavigatorListener {
		void onHideControls();

		void onNextRequest();

		void onPrevRequest();

		void onShowControls();
	}

	public enum State {
		CONTROLLER_HIDDEN, CONTROLLER_VISIBLE, CONTROLLER_HIDING
	}

	public PageNavigator(Context context) {
		super(context);
		initialize(context);
	}

	public PageNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PageNavigator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		// Runs from the constructor before any listener can be added, so this first show
		// notification reaches no one.
		setState(State.CONTROLLER_VISIBLE);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				boolean used = true;
				float x = e.getX();
				// for request next page
				if (x > getWidth() * .75) {
          fireOnNextRequest();
        } else if (x < getWidth() * .15) {
          fireOnPrevRequest();
        } else if (state == State.CONTROLLER_HIDDEN) {
          setState(State.CONTROLLER_VISIBLE);
          // A middle tap only reveals the controls and reports the tap as not used.
          used = false;
        } else {
          used = false;
        }
				return used;
			}
		}, handler, true);
	}

	public void addListener(NavigatorListener l) {
		listeners.add(l);
	}

	protected void fireOnHideRequest() {
		for (NavigatorListener l : listeners) l.onHideControls();
	}

	protected void fireOnNextRequest() {
		for (NavigatorListener l : listeners) l.onNextRequest();
	}

	protected void fireOnPrevRequest() {
		for (NavigatorListener l : listeners) l.onPrevRequest();
	}

	protected void fireOnShowRequest() {
		for (NavigatorListener l : listeners) l.onShowControls();
	}

	public State getState() {
		return state;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees each event before the state switch below. So on the release of a press
		// that began while visible, onSingleTapUp still sees CONTROLLER_HIDING and does not
		// reshow; the state then becomes CONTROLLER_HIDDEN.
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (state == State.CONTROLLER_VISIBLE) {
        setState(State.CONTROLLER_HIDING);
      }
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			if (state == State.CONTROLLER_HIDING) {
        setState(State.CONTROLLER_HIDDEN);
      }
			break;

		default:
			break;
		}
		// Never intercepts, so children keep receiving the whole gesture.
		return false;
	}

	protected void setState(State state) {
		// Repeating the current state does nothing; CONTROLLER_HIDING changes the state without
		// notifying listeners.
		if (this.state != state) {
			this.state = state;
			switch (state) {
			case CONTROLLER_VISIBLE:
				fireOnShowRequest();
				break;
			case CONTROLLER_HIDDEN:
				fireOnHideRequest();
				break;
			}
		}
	}
}
