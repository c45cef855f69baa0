/*
 * When run, hands the loaded watermark settings and the callback's text to the callback's
 * WatermarkController; it is posted to the controller's main-looper handler.
 */
package com.zenveria.android.ui;

import com.zenveria.android.model.WatermarkSettings;

class WatermarkApplyTask implements Runnable {
	final WatermarkSettingsCallback parent;
	final WatermarkSettings settings;

	WatermarkApplyTask(WatermarkSettingsCallback parent, WatermarkSettings settings) {
		this.parent = parent;
		this.settings = settings;
	}

	@Override
	public void run() {
		parent.outer.showInfo(settings, parent.text);
	}
}
