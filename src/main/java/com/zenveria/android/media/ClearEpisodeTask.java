/*
 * Timer task that stops playback and then clears the service's current episode.
 */
package com.zenveria.android.media;

import java.util.TimerTask;

class ClearEpisodeTask extends TimerTask {
	final PlayerManagerService service;
	
	ClearEpisodeTask(PlayerManagerService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.stopPlayback(false, false);
		service.episode = null;
	}
}
