/*
 * Extends the row holder with the service icon and the unlink button, found once per view.
 */
package com.zenveria.android.preferences;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenveria.android.video.escomedytv.R;

class ServiceViewHolder extends ItemViewHolder {
    private final ImageButton unlinkButton;
    private final ImageView icon;

    protected ServiceViewHolder(View view) {
        super(view);
        unlinkButton = (ImageButton) view.findViewById(R.id.btn_unlinkservice);
        icon = (ImageView) view.findViewById(R.id.image);
    }

    public static ServiceViewHolder of2(final View view) {
        // The cast assumes this view's tag was set only by this method; a plain ItemViewHolder in
        // the tag would fail the cast.
        ServiceViewHolder holder = (ServiceViewHolder) view.getTag();

        if (holder == null) {
            holder = new ServiceViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setUnlinkListener(View.OnClickListener listener) {
        // A listener shows the button; null clears it and uses GONE so the hidden button takes no
        // space.
        if (listener != null) {
            unlinkButton.setOnClickListener(listener);
            unlinkButton.setVisibility(View.VISIBLE);
        } else {
            unlinkButton.setOnClickListener(null);
            unlinkButton.setVisibility(View.GONE);
        }
    }
}
