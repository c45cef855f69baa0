/*
 * Caches the title, description and image views of a simple row on the view's tag, so UserRenderer
 * looks them up once per view and only sets text and thumbnails on reuse.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class SimpleItemHolder {

    protected final TextView titleText;
    protected final TextView descriptionText;
    protected final ImageView image;

    protected SimpleItemHolder(View view) {
        titleText = (TextView) view.findViewById(R.id.title);
        descriptionText = (TextView) view.findViewById(R.id.description);
        image = (ImageView) view.findViewById(R.id.image);
    }

    public static SimpleItemHolder getOrCreate(View v) {
        // Only the first call for a view builds the holder; later calls return the tagged
        // instance.
        SimpleItemHolder item = (SimpleItemHolder) v.getTag();
        if (item == null) {
            item = new SimpleItemHolder(v);
            v.setTag(item);
        }
        return item;
    }

    public ImageView getImage() {
        return image;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDescription(String description) {
        // This holder never hides the view, so null text just leaves it empty.
        descriptionText.setText(description);
    }
}
