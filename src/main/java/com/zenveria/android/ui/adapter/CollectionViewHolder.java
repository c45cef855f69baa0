/*
 * Holds a list row's name and count text views, looked up once when the row is inflated so later
 * binds of that row skip findViewById.
 */
package com.zenveria.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class CollectionViewHolder {

    final TextView nameView;
    final TextView countView;

    /** Constructor */
    public CollectionViewHolder(View v) {
        this.nameView = (TextView) v
                .findViewById(R.id.collection_name_textview);
        this.countView = (TextView) v.findViewById(R.id.items_count_textview);
    }
}
