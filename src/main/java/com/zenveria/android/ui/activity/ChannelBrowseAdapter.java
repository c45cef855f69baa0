package com.zenveria.android.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.ValueHolder;
import com.zenveria.android.ui.ItemViewFactory;
import com.zenveria.android.ui.adapter.ExtraItemsAdapter;
import com.zenveria.android.ui.useritem.FilterInfoRenderer;
import com.zenveria.android.video.escomedytv.R;

/**
 * Wraps the list adapter and adds at most two extra rows: the "+" cell on the root while
 * canAddCollection holds, then the filter info for the current section.
 */
class ChannelBrowseAdapter extends ExtraItemsAdapter
{
    final ChannelActivity activity;
    final BrowseModel model;
    final LayoutInflater inflater;
    private ItemViewFactory<ValueHolder> itemRenderer;

    ChannelBrowseAdapter(ChannelActivity activity, ListAdapter adapter, BrowseModel model, LayoutInflater inflater)
    {
        super(adapter);
        this.activity = activity;
        this.model = model;
        this.inflater = inflater;

        // The renderer is fixed at construction for the given browse model. A later model change
        // needs a new adapter.
        FilterInfoRenderer r = FilterInfoRenderer.create(model);
        itemRenderer = ItemViewFactory.create(r, inflater);
    }

    @Override
    public int getExtraCount()
    {
        // The "+" cell, then one row when the section has a positive count, none otherwise. For
        // example, ChannelSection.EMPTY has count 0, so no row.
        return (activity.canAddCollection() ? 1 : 0) + (activity.valueHolder.getValue() > 0 ? 1 : 0);
    }

    @Override
    public boolean isEnabled(int position)
    {
        // The "+" cell takes the tap (onItemClick opens dialog 26); the filter info row does not.
        return super.isEnabled(position) || position == getWrappedAdapter().getCount() && activity.canAddCollection();
    }

    @Override
    public View getExtraView(int position, View convertView, ViewGroup parent)
    {
        // Reads activity.section at bind time, so the row shows whatever section is current then.
        // The "+" cell is the same row with "+" as its text.
        View view = itemRenderer.getView(activity.valueHolder, position, convertView, parent);
        if (position == 0 && activity.canAddCollection()) {
            ((TextView) view.findViewById(R.id.text)).setText("+");
        }
        return view;
    }
}
