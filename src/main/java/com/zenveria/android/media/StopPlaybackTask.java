/*
 * Timer task that calls stopPlayback(false, false) on the service when it fires.
 */
package com.zenveria.android.media;

import java.util.TimerTask;

class StopPlaybackTask extends TimerTask {
	final PlayerManagerService service;
	
	StopPlaybackTask(PlayerManagerService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.stopPlayback(false, false);
	}
}
