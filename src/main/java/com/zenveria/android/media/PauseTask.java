/*
 * Timer task that calls stopPlayback(true, false) on the service when it fires.
 */
package com.zenveria.android.media;

import java.util.TimerTask;

class PauseTask extends TimerTask {
	final PlayerManagerService service;
	
	PauseTask(PlayerManagerService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.stopPlayback(true, false);
	}
}
