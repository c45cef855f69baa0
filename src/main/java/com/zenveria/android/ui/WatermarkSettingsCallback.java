/*
 * Receives device settings loaded for an item's content source and applies their watermark through
 * the controller. It acts on quick results only when the settings and watermark exist and the
 * watermark suits the item. In that case it posts a WatermarkApplyTask to the controller's
 * main-looper handler.
 */
package com.zenveria.android.ui;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

class WatermarkSettingsCallback implements ResultListener<DeviceSettings, DataSource> {
	final WatermarkController outer;
	final AbstractItem piece;
	final String text;

	WatermarkSettingsCallback (WatermarkController outer, AbstractItem piece, String text ) {
		this.outer = outer;
		this.piece = piece;
		this.text = text;
	}

	@Override
	public void onResult(LoadResult<DeviceSettings, DataSource> result) {
	}

	@Override
	public void onQuickResult(LoadResult<DeviceSettings, DataSource> result) {
		final DeviceSettings settings = result.getData();

		if (settings == null)
			return;

		final WatermarkSettings watermark = settings.getWatermark();
		if (watermark == null)
			return;

		// A document watermark applies only to a leaf item, and a video watermark only to a
		// container; any other pairing is ignored.
		if ( (watermark.isDocument() && piece.isLeaf()) || (watermark.isVideo() && piece.isContainer())) {
			outer.handler.post(new WatermarkApplyTask(this, watermark));
		}

	}
}
