/*
 * Renders one notice of how many items filtering hides. create chooses the grid or list layout
 * subclass, and both share this bindView.
 */
package com.zenveria.android.ui.useritem;

import android.content.res.Resources;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.ValueHolder;
import com.zenveria.android.video.escomedytv.R;

public abstract class FilterInfoRenderer extends BaseRenderer<ValueHolder> {

    /**
     * Read once at class initialisation from the application instance.
     */
    private static final Resources resources = Zenveria.getInstance().getResources();

    public static FilterInfoRenderer create(BrowseModel browseModel) {
        switch (browseModel) {
        case GRID:
            return new FilterInfoGridRenderer();
        case LIST:
            return new FilterInfoListRenderer();
        }

        throw new IllegalArgumentException("Unsupported browseModel");
    }

    @Override
    public void bindView(View view, ValueHolder item, int position) {
        FilterInfoHolder holder = FilterInfoHolder.getOrCreate(view);

        int hidden = item.getValue();
        // The count both selects the plural form and fills the format argument; in English, 1
        // picks the one form and 3 the other form.
        holder.setText(resources.getQuantityString(R.plurals.itemsHaveBeenFiltered, hidden, hidden));
    }
}
