/*
 * List adapter that wraps the collection's base adapter and adds at most one extra row for the
 * current filter selection. That row is rendered by an ItemViewFactory built from
 * FilterInfoRenderer for the browse model.
 */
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

final class MediaCollectionAdapter extends ExtraItemsAdapter {

    final MediaCollectionActivity activity;
    final BrowseModel model;
    final LayoutInflater inflater;
    private ItemViewFactory<ValueHolder> viewFactory;

    MediaCollectionAdapter(MediaCollectionActivity activity, ListAdapter baseAdapter, BrowseModel model,
                           LayoutInflater inflater) {
        super(baseAdapter);
        viewFactory = ItemViewFactory.create(FilterInfoRenderer.create(model), inflater);
        this.activity = activity;
        this.model = model;
        this.inflater = inflater;
    }

    @Override
    public int getExtraCount() {
        // The extra row appears only when the selection value is positive; a value of 0 or below
        // gives no extra row.
        return activity.selection.getValue() > 0 ? 1 : 0;
    }

    @Override
    public View getExtraView(int position, View convertView, ViewGroup parent) {
        // The same selection holder is rendered for the extra row, whatever its position.
        return viewFactory.getView(activity.selection, position, convertView, parent);
    }
}
