/*
 * Resumes the service's episode when a connectivity broadcast reports a connected network while
 * the service is waiting for one.
 */
package com.zenveria.android.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class NetworkReceiver extends BroadcastReceiver {

	final PlayerManagerService service;
	
	NetworkReceiver(PlayerManagerService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra("networkInfo");
		if (info != null) {
			NetworkInfo.State state = info.getState();
			if (service.waitingForNetwork && state == NetworkInfo.State.CONNECTED) {
				// The flag is cleared before resuming, so later connected broadcasts do not resume
				// again.
				service.waitingForNetwork = false;
				service.resumeEpisode();
			}
		}
	}
}
