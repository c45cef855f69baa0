/*
 * Holds the views of one channel row or cell, each found once by id, and sets title, number,
 * banner and thumbnail on them for ChannelRenderer.bindView. Subclasses decide how descriptions
 * are shown. Because it implements Recyclable, ScrapHeapListener calls recycle when the row moves
 * to the scrap heap.
 */
package com.zenveria.android.ui.useritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.ui.WrapperDrawable;
import com.zenveria.android.video.escomedytv.R;

abstract class ChannelHolder implements Recyclable {

    protected final TextView titleText;
    protected final ImageView image;
    protected final TextView numberText;
    protected final TextView banner;

    protected ChannelHolder(View view) {
        titleText = (TextView) view.findViewById(R.id.title);
        image = (ImageView) view.findViewById(R.id.image);
        numberText = (TextView) view.findViewById(R.id.number);
        banner = (TextView) view.findViewById(R.id.new_banner_textview);
    }

    @Override
    public void recycle() {
        // Only a WrapperDrawable left in the image view is refreshed; any other drawable is left
        // alone.
        Drawable drawable = image.getDrawable();
        if (drawable instanceof WrapperDrawable) {
            WrapperDrawable wrapperDrawable = (WrapperDrawable) drawable;
            wrapperDrawable.refresh();
        }
    }

    public void setNumber(int number) {
        // A negative number hides the label: -1 hides it, while 0 shows "0". The hide branch
        // matters because a reused view keeps the last item's visibility.
        if (number >= 0) {
            numberText.setText(String.valueOf(number));
            numberText.setVisibility(View.VISIBLE);
        } else {
            numberText.setVisibility(View.GONE);
        }
    }

    public abstract void setDescription(String description);

    public void showBanner(String textBanner, int textColor, int bgColor) {
        banner.setVisibility(View.VISIBLE);
        banner.setText(textBanner);
        banner.setTextColor(textColor);
        banner.setBackgroundColor(bgColor);
    }

    public void hideBanner() {
        banner.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public ImageView getImage() {
        return image;
    }
}
