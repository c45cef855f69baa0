package com.zenveria.android.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List that lays its rows out side by side and scrolls horizontally. Only the rows in view are
 * kept as children; rows that scroll out are recycled for the ones that scroll in.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private final Queue<View> recycled = new LinkedList<View>();
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private ListAdapter adapter;
	/** Adapter position of the first child; lastPosition is firstPosition - 1 while there are no children. */
	private int firstPosition;
	private int lastPosition = -1;
	/** Left of the first child, in the coordinates of the last layout. */
	private int displayOffset;
	/** Scroll position the children are laid out for, and the one the next layout moves to. */
	private int currentX;
	private int nextX;
	private int maxX = Integer.MAX_VALUE;
	private int selectedPosition = INVALID_POSITION;
	private boolean dataChanged;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initialize(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				final int x = (int) e.getX();
				final int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					final View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						final int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void reset() {
		firstPosition = 0;
		lastPosition = -1;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		dataChanged = false;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		recycled.clear();
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		final int index = selectedPosition - firstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/**
	 * Marks the row as selected; the scroll position is left as it is (see {@link #scrollTo(int)}).
	 */
	@Override
	public void setSelection(int position) {
		selectedPosition = position;
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	/**
	 * Scrolls smoothly so that x is the left edge of the view, clamped to the rows' extent.
	 */
	public void scrollTo(int x) {
		scroller.startScroll(nextX, 0, x - nextX, 0);
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}

		if (dataChanged) {
			dataChanged = false;
			maxX = Integer.MAX_VALUE;
			if (firstPosition >= adapter.getCount()) {
				reset();
			} else {
				// The rows are bound again from the first visible position, keeping the scroll.
				for (int i = 0; i < getChildCount(); i++) {
					recycled.offer(getChildAt(i));
				}
				removeAllViewsInLayout();
				lastPosition = firstPosition - 1;
			}
		}

		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}

		// dx moves the children: positive to the right.
		final int dx = currentX - nextX;
		removeHiddenChildren(dx);
		fillRight(dx);
		fillLeft(dx);
		positionChildren(dx);
		currentX = nextX;

		if (!scroller.isFinished()) {
			post(layoutRunnable);
		}
	}

	private void removeHiddenChildren(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			recycled.offer(child);
			removeViewInLayout(child);
			firstPosition++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycled.offer(child);
			removeViewInLayout(child);
			lastPosition--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillRight(int dx) {
		final int count = adapter.getCount();
		int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : displayOffset;
		while (edge + dx < getWidth() && lastPosition + 1 < count) {
			final View child = adapter.getView(lastPosition + 1, recycled.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			lastPosition++;
		}
		if (lastPosition == count - 1) {
			// The last row is laid out, so the scroll range is known.
			maxX = Math.max(0, currentX + edge - getWidth());
		}
	}

	private void fillLeft(int dx) {
		int edge = getChildCount() > 0 ? getChildAt(0).getLeft() : displayOffset;
		while (edge + dx > 0 && firstPosition > 0) {
			final View child = adapter.getView(firstPosition - 1, recycled.poll(), this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			firstPosition--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void addAndMeasureChild(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// Rows keep their own width; the height is bounded by this view's.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
	}

	private void positionChildren(int dx) {
		displayOffset += dx;
		int left = displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final int width = child.getMeasuredWidth();
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
	}
}
