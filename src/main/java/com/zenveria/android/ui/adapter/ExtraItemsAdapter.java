package com.zenveria.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * List adapter that appends extra list items after the items of a wrapped adapter.
 */
public abstract class ExtraItemsAdapter extends BaseAdapter implements WrapperListAdapter {

    /**
     * Every position at or past the wrapped adapter's count is an extra item, numbered from 0.
     */
    private final ListAdapter wrappedAdapter;

    /** Constructor */
    public ExtraItemsAdapter(ListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Relays wrapped-adapter changes to this adapter's own observers; without it the list
        // would not refresh when the wrapped data changes.
        this.wrappedAdapter.registerDataSetObserver(new ForwardingDataObserver(this));
    }

    private boolean hasExtraItems() {
        return getExtraCount() > 0;
    }

    //region ABSTRACT
    /** Return the count of the number of extra items to display. */
    public abstract int getExtraCount();

    /** Return the view type of the extra item at position. */
    public int getExtraItemViewType(int position) {
        // Values returned here must lie in 0 to getExtraViewTypeCount() - 1, the range kept below
        // the wrapped adapter's types.
        return 0;
    }

    /** Return the data view for the extra list item at position. */
    public abstract View getExtraView(int position, View convertView, ViewGroup parent);
    //endregion

    //region BASE OVERRIDES
    /** Overridden to check for extra item enabled views. */
    @Override
    public boolean areAllItemsEnabled() {
        // Extra items are never enabled (see isEnabled), so any extra item makes the answer false.
        return hasExtraItems() ? false : this.wrappedAdapter.areAllItemsEnabled();
    }

    /** Return the number of view types used by extra items. */
    public int getExtraViewTypeCount() {
        return 1;
    }
    //endregion

    //region BASE ADAPTER OVERRIDES
    /** {@inheritDoc} */
    @Override
    public int getCount() {
        return this.wrappedAdapter.getCount() + getExtraCount();
    }

    /** {@inheritDoc} */
    @Override
    public Object getItem(int position) {
        // Extra positions carry no data: getItem returns null and getItemId returns 0.
        return position < this.wrappedAdapter.getCount() ? this.wrappedAdapter.getItem(position) : null;
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        return position < this.wrappedAdapter.getCount() ? this.wrappedAdapter.getItemId(position) : 0;
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        int count = this.wrappedAdapter.getCount();

        // Wrapped types are shifted up by the extra type count so the two ranges never overlap.
        // Example: one extra type and wrapped types 0 and 1 give 0 for extras and 1, 2 for wrapped
        // items.
        return position < count ?
                this.wrappedAdapter.getItemViewType(position) + getExtraViewTypeCount() :
                getExtraItemViewType(position - count);
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = this.wrappedAdapter.getCount();

        // Extra positions are renumbered from 0, so the first extra item arrives in getExtraView
        // as position 0.
        return position < count ?
                this.wrappedAdapter.getView(position, convertView, parent) :
                getExtraView(position - count, convertView, parent);
    }

    /** {@inheritDoc} */
    @Override
    public int getViewTypeCount() {
        return this.wrappedAdapter.getViewTypeCount() + getExtraViewTypeCount();
    }

    /** {@inheritDoc} */
    @Override
    public ListAdapter getWrappedAdapter() {
        return this.wrappedAdapter;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled(int position) {
        return position < this.wrappedAdapter.getCount() ? this.wrappedAdapter.isEnabled(position) : false;
    }
    //endregion
}
