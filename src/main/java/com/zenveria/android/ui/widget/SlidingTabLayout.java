/*
 * Builds one text tab per page title of the pager's adapter inside a horizontally scrolling strip.
 * The pager's page-change listener drives everything after that: scroll callbacks pass the page
 * index and fractional offset to the strip, which redraws the selection line between two tabs, and
 * also scroll the row so the current tab stays in view. Page selection snaps the line and marks
 * exactly one tab as selected. The tabs are built once, from the adapter count at the moment
 * setViewPager runs.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs showing a {@link ViewPager}'s page titles. Tapping a tab shows its page, and the
 * line under the selected tab follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private int titleColor = Color.WHITE;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// With position 1 and offset 0.25 the line is drawn a quarter of the way from tab 1 to
			// tab 2.
			tabStrip.setScroll(position, positionOffset);
			final View tab = tabStrip.getChildAt(position);
			if (tab != null) {
				// For a tab 200 px wide at offset 0.5, the row scrolls to that tab's left edge
				// plus 100 px.
				scrollToTab(position, (int) (positionOffset * tab.getWidth()));
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.setScroll(position, 0f);
			scrollToTab(position, 0);
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(i == position);
			}
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to at least this view's width, so the weighted tabs share the whole
		// width when they fit.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		// The strip is the single child that a HorizontalScrollView holds.
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sets the colour of the tab titles and of the selection line.
	 */
	public void setTitleColor(int color) {
		titleColor = color;
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			((TextView) tabStrip.getChildAt(i)).setTextColor(color);
		}
		// The strip draws its line with this paint, so the line changes colour as well; tabs built
		// later take titleColor.
		tabStrip.paint.setColor(color);
		tabStrip.invalidate();
	}

	/**
	 * Builds one tab per page of the pager's adapter; calling it again rebuilds the titles.
	 */
	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			// Detaches the listener from the old pager so that pager no longer moves this row.
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = pager;
		// Clearing the tabs before the null check means passing null leaves an empty row.
		tabStrip.removeAllViews();
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(pageListener);

		final PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gets no tabs.
		final int count = adapter != null ? adapter.getCount() : 0;
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			final TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			tab.setTextColor(titleColor);
			tab.setSelected(i == pager.getCurrentItem());
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the strip.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// Places the line under the current page before any scroll event arrives.
		tabStrip.setScroll(pager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int position, int offset) {
		final View tab = tabStrip.getChildAt(position);
		if (tab != null) {
			scrollTo(tab.getLeft() + offset, 0);
		}
	}

	/**
	 * Holds the tabs and draws the line under the selected one.
	 */
	private static class TabStrip extends LinearLayout {
		final Paint paint = new Paint();
		private final int lineHeight;
		private int position;
		private float offset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw unless this flag is cleared; without it the line would
			// never be drawn.
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			paint.setColor(Color.WHITE);
			lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
					context.getResources().getDisplayMetrics());
		}

		void setScroll(int position, float offset) {
			this.position = position;
			this.offset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			final View tab = getChildAt(position);
			// An index with no tab, for example while the strip is empty, draws nothing.
			if (tab == null) {
				return;
			}
			int left = tab.getLeft();
			int right = tab.getRight();
			final View next = getChildAt(position + 1);
			if (offset > 0f && next != null) {
				// Moves part way towards the next tab while the pager is between the two pages.
				left = (int) (left + offset * (next.getLeft() - left));
				right = (int) (right + offset * (next.getRight() - right));
			}
			// The line is lineHeight (3 dp) tall and sits along the bottom edge of the strip.
			canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
		}
	}
}
