/*
 * Shows the filtered-items notice with the list item layout.
 */
package com.zenveria.android.ui.useritem;

import com.zenveria.android.video.escomedytv.R;

class FilterInfoListRenderer extends FilterInfoRenderer {

    @Override
    public int getLayoutId() {
        return R.layout.filter_info_list_item;
    }
}
