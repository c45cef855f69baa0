/*
 * Caches a row's title view in the view's tag, so each view is searched only once.
 */
package com.zenveria.android.preferences;

import android.view.View;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class ItemViewHolder {
    protected final TextView title;

    protected ItemViewHolder(final View view) {
        title = (TextView) view.findViewById(R.id.title);
    }

    public static ItemViewHolder of(final View view) {
        // A view seen before returns its stored holder; a new view gets one created and tagged.
        ItemViewHolder holder = (ItemViewHolder) view.getTag();

        if (holder == null) {
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
        // Clearing the listener stops a recycled view from keeping the click action of the row it
        // showed before.
        title.setOnClickListener(null);
    }

    public void setTitleWithListener(CharSequence text, View.OnClickListener listener) {
        title.setText(text);
        title.setOnClickListener(listener);
    }
}
