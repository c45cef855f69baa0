/*
 * Adds the description view used by list rows to the shared channel holder.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class ChannelListHolder extends ChannelHolder {

    protected final TextView descriptionText;

    protected ChannelListHolder(View view) {
        super(view);
        descriptionText = (TextView) view.findViewById(R.id.description);
    }

    @Override
    public void setDescription(String description) {
        // Null or empty text hides the view, so a reused row never shows the previous item's
        // description.
        if (description != null && description.length() > 0) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }
}
