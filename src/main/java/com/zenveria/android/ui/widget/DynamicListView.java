package com.zenveria.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenveria.android.model.ItemKey;

import java.util.Collections;
import java.util.List;

/**
 * ListView whose rows can be reordered: a long press lifts the row, dragging moves it over its
 * neighbours, and releasing drops it. The order is kept in the list given to
 * {@link #setItemsList(List)}, which must be the list the adapter shows.
 */
public class DynamicListView extends ListView {

	/**
	 * Told when a row is lifted, each time it passes a neighbour, and when it is released.
	 */
	public interface OnItemMovedListener {
		void onActivated();

		/**
		 * @param wasRemoved true when the drag was cancelled rather than dropped
		 */
		void onDeactivated(ItemKey item, boolean wasRemoved);

		void onItemMove(ItemKey item, boolean isMovedToTop);
	}

	private List<ItemKey> items;
	private OnItemMovedListener listener;

	private ItemKey mobileItem;
	private int mobilePosition = INVALID_POSITION;
	private BitmapDrawable hoverCell;
	private Rect hoverBounds;
	private int hoverStartTop;
	private int downY;

	public DynamicListView(Context context) {
		super(context);
		initialize();
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (items == null || position < 0 || position >= items.size()) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setItemsList(List<ItemKey> items) {
		this.items = items;
	}

	public void setOnItemMovedToTopListener(OnItemMovedListener listener) {
		this.listener = listener;
	}

	/**
	 * Inserts the value into the list at index and shows it.
	 */
	public void insertValue(ItemKey value, int index) {
		items.add(index, value);
		notifyAdapter();
	}

	private void notifyAdapter() {
		final ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	private void startDrag(View view, int position) {
		mobilePosition = position;
		mobileItem = items.get(position);

		// The lifted row is drawn from a snapshot while the row itself is hidden.
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		hoverCell = new BitmapDrawable(getResources(), bitmap);
		hoverBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		hoverStartTop = view.getTop();
		hoverCell.setBounds(hoverBounds);
		view.setVisibility(View.INVISIBLE);

		if (listener != null) {
			listener.onActivated();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (hoverCell != null) {
				hoverBounds.offsetTo(hoverBounds.left, hoverStartTop + (int) event.getY() - downY);
				hoverCell.setBounds(hoverBounds);
				invalidate();
				swapWithNeighbour();
				// Near the edges the list scrolls so the row can be moved past the visible rows.
				if (hoverBounds.top < 0) {
					smoothScrollBy(-hoverBounds.height(), 0);
				} else if (hoverBounds.bottom > getHeight()) {
					smoothScrollBy(hoverBounds.height(), 0);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (hoverCell != null) {
				endDrag(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (hoverCell != null) {
				endDrag(true);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void swapWithNeighbour() {
		final int centerY = hoverBounds.centerY();
		final View above = getChildAt(mobilePosition - 1 - getFirstVisiblePosition());
		final View below = getChildAt(mobilePosition + 1 - getFirstVisiblePosition());

		int target = INVALID_POSITION;
		if (above != null && centerY < above.getBottom() - above.getHeight() / 2) {
			target = mobilePosition - 1;
		} else if (below != null && centerY > below.getTop() + below.getHeight() / 2) {
			target = mobilePosition + 1;
		}
		if (target == INVALID_POSITION || target >= items.size()) {
			return;
		}

		Collections.swap(items, mobilePosition, target);
		final boolean movedToTop = target < mobilePosition;
		mobilePosition = target;
		notifyAdapter();
		if (listener != null) {
			listener.onItemMove(mobileItem, movedToTop);
		}
	}

	private void endDrag(boolean cancelled) {
		final ItemKey item = mobileItem;
		hoverCell = null;
		hoverBounds = null;
		mobileItem = null;
		mobilePosition = INVALID_POSITION;
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.onDeactivated(item, cancelled);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Only the row being dragged stays hidden; recycled rows are shown again.
		final int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(first + i == mobilePosition ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hoverCell != null) {
			hoverCell.draw(canvas);
		}
	}
}
