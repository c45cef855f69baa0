/*
 * Grid form of the user renderer: it uses the grid item layout and the large default user image,
 * with thumbnails sized to the image cache's grid item width.
 */
package com.zenveria.android.ui.useritem;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.video.escomedytv.R;

class GridUserItem extends UserRenderer {

	protected GridUserItem(String appContext, String channelSlug,
			GridLayoutSizes gridSizes) {
		super(appContext, channelSlug, gridSizes);
	}

	@Override
	public int getLayoutId() {
		return R.layout.user_grid_item;
	}

	@Override
	protected int getDefaultThumbnail() {
		return R.drawable.defaultuser_large;
	}

	@Override
	protected int getThumbnailSize() {
		return imageCache.getGridItemWidth();
	}
}
