package com.zenveria.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenveria.android.model.ItemKey;
import com.zenveria.android.video.escomedytv.R;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * List adapter that supports displaying collections.
 */
public class CollectionListAdapter extends ArrayAdapter<ItemKey> {

    final int defaultId = -1;
    /**
     * Maps each item object, by identity, to its index in the constructor's list.
     */
    final private IdentityHashMap<ItemKey, Integer> positionById;
    
    private LayoutInflater inflater;    

    /** Constructor */
    public CollectionListAdapter(Context context, int resId, List<ItemKey> collections) {
        super(context, resId, collections);

        this.positionById = new IdentityHashMap<ItemKey, Integer>();

        for (int i=0; i < collections.size(); i++) {
            this.positionById.put(collections.get(i), i);
        }
    }
    
    //region PROTECTED
    /** Return the original list position of the item at the given position. */
    @Override
    public long getItemId(int position) {
        // -1 for positions outside the list or items that are not mapped.
        long id = defaultId;

        if (position >= 0 && position < getCount()) {
            final ItemKey item = getItem(position);

            // The ID follows the item, not its current position, which is what hasStableIds
            // reports.
            final Integer mapped = this.positionById.get(item);
            if (mapped != null) {
                id = mapped;
            }
        }
        return id;
    }
    //endregion

    //region IMPLEMENTATION
    /** {@inheritDoc} */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CollectionViewHolder viewHolder;

        if (view != null) {
            // A recycled row always carries the holder set when it was inflated.
            viewHolder = (CollectionViewHolder) view.getTag();
        }
        else {
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(getContext());
            }
            view = this.inflater.inflate(R.layout.collection_list_item, null);

            viewHolder = new CollectionViewHolder(view);
            view.setTag(viewHolder);
        }

        final ItemKey item = getItem(position);
        viewHolder.nameView.setText(item.getName());
        viewHolder.countView.setText(String.valueOf(item.getNumber()));

        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        // IDs come from positionById, which is fixed at construction.
        return true;
    }
    //endregion
}
