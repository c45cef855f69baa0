/*
 * Media holder for list rows. It adds the description view and applies the status color to the
 * label's text.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class MediaListHolder extends MediaItemHolder {

    protected final TextView descriptionText;

    protected MediaListHolder(View view) {
        super(view);
        descriptionText = (TextView) view.findViewById(R.id.description);
    }

    @Override
    protected void setStatusColor(int ratingIndex) {
        statusLabel.setTextColor(ratingIndex);
    }

    @Override
    public void setDescription(String description) {
        // Null or empty descriptions hide the view, so a reused row drops the previous item's
        // text.
        if (description != null && description.length() > 0) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }
}
