/*
 * Fills user rows with the display name and an unlink button bound to that row's item.
 */
package com.zenveria.android.preferences;

import android.view.View;
import android.widget.ImageButton;

import com.zenveria.android.ui.useritem.BaseRenderer;
import com.zenveria.android.video.escomedytv.R;

final class UserItemBinder extends BaseRenderer<UserItem> {
    final AccountsActivity activity;

    UserItemBinder(final AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.accounts_user;
    }

    @Override
    public void bindView(View view, UserItem item, int position) {
        ItemViewHolder holder = ItemViewHolder.of(view);
        holder.setTitle(item.getLabel());

        // The button is looked up on each bind rather than cached in the holder.
        ImageButton unlinkBtn = (ImageButton) view.findViewById(R.id.btn_unlinkaccount);
        // A new listener per bind replaces the one left from the item the recycled view showed
        // before.
        unlinkBtn.setOnClickListener(new UnlinkUserClickListener(this, item));
    }
}
