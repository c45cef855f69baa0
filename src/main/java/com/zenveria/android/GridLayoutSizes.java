/*
 * Reads the grid and thumbnail pixel sizes from resources once, in the constructor, using the
 * screen width at that moment. The getters return those stored values, so later changes in width
 * or resources are not picked up by an existing instance.
 */
package com.zenveria.android;

import android.content.Context;
import android.content.res.Resources;

import com.zenveria.android.video.escomedytv.R;

public class GridLayoutSizes {
    private final int thumbnailSize;
    private final int gridItemWidth;

    GridLayoutSizes(Context context) {
        Resources res = context.getResources();
        thumbnailSize = res
                .getDimensionPixelSize(R.dimen.listItemThumbnailSize);
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int colCount = res.getInteger(R.integer.gridNumColumns);
        int itemPadding = res
                .getDimensionPixelSize(R.dimen.gridItemContainerPadding);
        // width of one grid cell without its padding, capped at 300 pixels
        int cell = screenWidth / colCount - 2 * itemPadding;
        // Example: a 1080-pixel screen with 3 columns and 8-pixel padding gives 360 - 16 = 344,
        // which the cap reduces to 300.
        gridItemWidth = cell < 300 ? cell : 300;
    }

    public int getGridItemWidth() {
        return gridItemWidth;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }
}
