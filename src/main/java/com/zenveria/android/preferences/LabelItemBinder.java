/*
 * Binds header label rows, which show only their text on the accounts_label layout.
 */
package com.zenveria.android.preferences;

import android.view.View;

import com.zenveria.android.ui.useritem.BaseRenderer;
import com.zenveria.android.video.escomedytv.R;

final class LabelItemBinder extends BaseRenderer<ListItem> {
    @Override
    public int getLayoutId() {
        return R.layout.accounts_label;
    }

    @Override
    public void bindView(View view, ListItem item, int position) {
        ItemViewHolder holder = ItemViewHolder.of(view);
        // setTitle also clears any click listener, so labels never react to taps.
        holder.setTitle(item.getLabel());
    }
}
