package com.zenveria.android.ui.useritem;

import android.view.View;

/**
 * Grid cell holder; description text is ignored, so no description view is looked up.
 */
class ChannelGridHolder extends ChannelHolder {

    protected ChannelGridHolder(View view) {
        super(view);
    }

    @Override
    public void setDescription(String description) {
        // descriptions not supported in grid view
    }
}
