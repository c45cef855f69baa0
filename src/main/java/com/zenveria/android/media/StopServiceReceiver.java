/*
 * Stops the playback service on any broadcast it receives, without looking at the intent's
 * contents.
 */
package com.zenveria.android.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopServiceReceiver extends BroadcastReceiver {
	final PlayerManagerService service;

	StopServiceReceiver(PlayerManagerService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.stopSelf();
	}
}
