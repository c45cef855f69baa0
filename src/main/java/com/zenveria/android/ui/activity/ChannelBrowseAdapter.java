package com.zenveria.android.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.ValueHolder;
import com.zenveria.android.ui.ItemViewFactory;
import com.zenveria.android.ui.adapter.ExtraItemsAdapter;
import com.zenveria.android.ui.useritem.FilterInfoRenderer;

/**
 * Wraps the list adapter and adds at most one extra row, which renders filter info for the current
 * section.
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
        // One extra row when the section has a positive count, none otherwise. For example,
        // ChannelSection.EMPTY has count 0, so no row.
        return activity.valueHolder.getValue() > 0 ? 1 : 0;
    }

    @Override
    public View getExtraView(int position, View convertView, ViewGroup parent)
    {
        // Reads activity.section at bind time, so the row shows whatever section is current then.
        return itemRenderer.getView(activity.valueHolder, position, convertView, parent);
    }
}
