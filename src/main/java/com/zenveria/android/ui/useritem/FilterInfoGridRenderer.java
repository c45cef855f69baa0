/*
 * Shows the filtered-items notice with the grid item layout.
 */
package com.zenveria.android.ui.useritem;

import com.zenveria.android.video.escomedytv.R;

class FilterInfoGridRenderer extends FilterInfoRenderer {

    @Override
    public int getLayoutId() {
        return R.layout.filter_info_grid_item;
    }
}
