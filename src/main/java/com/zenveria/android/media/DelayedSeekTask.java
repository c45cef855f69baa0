/*
 * Timer task that, when it fires, seeks the service's player synchronously to a position fixed at
 * construction.
 */
package com.zenveria.android.media;

import java.util.TimerTask;

class DelayedSeekTask extends TimerTask {
	final PlayerManagerService service;
	final int position;
	
	DelayedSeekTask(PlayerManagerService service, int position) {
		super();
		this.service = service;
		this.position = position;
	}

	@Override
	public void run() {
		service.seekSynchronously(position);
	}
}
