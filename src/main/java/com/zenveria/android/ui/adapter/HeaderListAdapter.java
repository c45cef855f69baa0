/*
 * Wraps a list adapter and, while a header view is set, puts a fixed block of header rows in front
 * of its rows. Position 0 shows the header view itself, positions 1 to maxViews-1 show blank
 * placeholders sized to the header's height, and every later position is shifted down by the
 * header count before reaching the wrapped adapter. Observers, the view type count, stable ids and
 * emptiness all come straight from the wrapped adapter.
 */
package com.zenveria.android.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wrapper adapter which adds header views to list data.
 */
public class HeaderListAdapter implements WrapperListAdapter {

    /**
     * Number of header rows whenever a header view is set; with maxViews 3 the first wrapped row
     * appears at position 3.
     */
    private final int maxHeaderViews;
    private final ListAdapter wrappedAdapter;

    private View headerView;
    /**
     * Placeholders for header positions after 0, created on first need; slot 0 stays null because
     * that position shows the header view.
     */
    private View[] headerViews;
    private int headerViewCount;

    public HeaderListAdapter(ListAdapter wrapped, int maxViews) {
        wrappedAdapter = wrapped;
        maxHeaderViews = maxViews;
    }

    public int getHeaderViewCount() {
        return headerViewCount;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;

        headerViewCount = this.headerView != null ? maxHeaderViews : 0;
    }

    //region ADAPATER OVERRIDES
    @Override
    public boolean areAllItemsEnabled() {
        return this.headerView != null ? false : this.wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        return getHeaderViewCount() + this.wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions after the header rows map to wrapped positions by subtracting the header
        // count, so with three header rows position 5 becomes 2.
        return this.wrappedAdapter.getItem(position - getHeaderViewCount());
    }

    @Override
    public long getItemId(int position) {
        return this.wrappedAdapter.getItemId(position - getHeaderViewCount());
    }

    @Override
    public int getItemViewType(int position) {
        int count = getHeaderViewCount();

        // Header rows report type -2, outside the 0-based range the wrapped rows' types use.
        return position < count ? -2 : this.wrappedAdapter.getItemViewType(position - count);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final int count = getHeaderViewCount();

        if (position < count) {
            if (position == 0) {
                // The header is stretched to the parent's current width, keeping any height it
                // already has or wrapping its content otherwise; params are rebuilt on every bind
                // so the width follows the parent.
                final ViewGroup.LayoutParams layoutParams = this.headerView.getLayoutParams();
                final int width = parent.getWidth();

                if (layoutParams == null) {
                    this.headerView.setLayoutParams(
                            new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else {
                    this.headerView.setLayoutParams(
                            new AbsListView.LayoutParams(width, layoutParams.height,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view = this.headerView;
            }
            else {
                // Floored at 1 because the header's height is 0 until it has been laid out.
                final int headerViewHeight = Math.max(1, this.headerView.getHeight());

                // Placeholder views matching the header height; position 0 is the header itself
                if (this.headerViews == null) {
                    this.headerViews = new View[maxHeaderViews];

                    for (int i=1; i < maxHeaderViews; i++) {
                        this.headerViews[i] = new View(parent.getContext());
                    }
                }
                view = this.headerViews[position];
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Params are replaced only when the height changed; placeholders are 1 pixel wide.
                if (layoutParams == null || layoutParams.height != headerViewHeight) {
                    view.setLayoutParams(new AbsListView.LayoutParams(1, headerViewHeight,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        else {
            // Only wrapped rows receive convertView; header rows always return their own views.
            view = this.wrappedAdapter.getView(position - count, convertView, parent);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return this.wrappedAdapter.getViewTypeCount();
    }

    @Override
    public final ListAdapter getWrappedAdapter() {
        return this.wrappedAdapter;
    }

    @Override
    public boolean hasStableIds() {
        return this.wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Header rows are ignored, so a list with a header but no wrapped rows reports empty.
        return this.wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        int count = getHeaderViewCount();

        return position < count ? false : this.wrappedAdapter.isEnabled(position - count);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.unregisterDataSetObserver(observer);
    }
    //endregion
}
