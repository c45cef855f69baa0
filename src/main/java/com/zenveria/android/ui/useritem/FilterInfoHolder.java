/*
 * Caches the text view of a filtered-items row on the view's tag, so bindView finds it without
 * another lookup.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class FilterInfoHolder {
    protected final TextView textView;

    protected FilterInfoHolder(View view) {
        textView = (TextView) view.findViewById(R.id.text);
    }

    public static FilterInfoHolder getOrCreate(View v) {
        // Only the first call for a view builds the holder; later calls return the same instance.
        FilterInfoHolder item = (FilterInfoHolder) v.getTag();
        if (item == null) {
            item = new FilterInfoHolder(v);
            v.setTag(item);
        }
        return item;
    }

    public void setText(CharSequence data) {
        textView.setText(data);
    }
}
