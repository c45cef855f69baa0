/*
 * List form of the user renderer: it uses the list item layout and the normal default user image,
 * with thumbnails sized to the image cache's thumbnail size.
 */
package com.zenveria.android.ui.useritem;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.video.escomedytv.R;

class ListUserItem extends UserRenderer {

	protected ListUserItem(String appContext, String channelSlug,
			GridLayoutSizes gridSizes) {
		super(appContext, channelSlug, gridSizes);
	}

	@Override
	public int getLayoutId() {
		return R.layout.user_list_item;
	}

	@Override
	protected int getDefaultThumbnail() {
		return R.drawable.defaultuser_normal;
	}

	@Override
	protected int getThumbnailSize() {
		return imageCache.getThumbnailSize();
	}
}
