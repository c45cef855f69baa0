/*
 * Media holder for grid cells. It ignores descriptions and applies the status color as the label's
 * background.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;

class MediaGridHolder extends MediaItemHolder {

    protected MediaGridHolder(View view) {
        super(view);
    }

    @Override
    public void setDescription(String description) {
        // descriptions not supported in grid view
    }

    @Override
    protected void setStatusColor(int ratingIndex) {
        statusLabel.setBackgroundColor(ratingIndex);
    }
}
