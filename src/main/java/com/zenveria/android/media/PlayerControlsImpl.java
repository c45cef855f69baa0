/*
 * Adapts the playback service to the MediaPlayerControl interface, reading the service's fields
 * and player directly.
 */
package com.zenveria.android.media;

import android.media.MediaPlayer;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.ui.MediaPlayerControl;

public class PlayerControlsImpl implements MediaPlayerControl {

	final PlayerManagerService service;

	public PlayerControlsImpl(PlayerManagerService service) {
		this.service = service;
	}

	@Override
	public int getBufferPercent() {
		// Local playback reports download progress. SUCCEEDED gives 100; otherwise it is
		// downloaded size over total size, so 512 of 2048 bytes gives 25. An unknown total gives
		// 0.
		if (!service.streaming && service.mediaEntry != null) {
			if (service.mediaEntry.hasDownloadStatus(DownloadStatus.SUCCEEDED))
				return 100;
			return (service.mediaEntry.getTotalSize() > 0) ? (int) (service.mediaEntry.getDownloadedSize() * 100 / service.mediaEntry
					.getTotalSize()) : 0;
		} else {
			int percent = service.bufferPercent;
			// Streaming reports the buffering percentage, with 99 shown as 100.
			if (percent == 99)
				percent = 100;
			return percent;
		}
	}

	@Override
	public int getPosition() {
		// Returns 0 when there is no player or when the player's state rejects the query.
		try {
			MediaPlayer player = service.player;
			if (player != null)
				return player.getCurrentPosition();
		} catch (IllegalStateException e) {
		}
		return 0;
	}

	@Override
	public int getDuration() {
		try {
			MediaPlayer player = service.player;
			if (player != null)
				return player.getDuration();
		} catch (IllegalStateException e) {
			// Unlike getPosition, this logs the failure before returning 0.
			PlayerManagerService.log.logException(e);
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return service.isPlaying();
	}

	@Override
	public void pause() {
		// Pause is routed to schedulePause, start replays the episode, and stop only shows the
		// episode info.
		service.schedulePause();
	}

	@Override
	public void seekTo(int i) {
		service.seekTo(i);
	}

	@Override
	public void start() {
		service.replayEpisode();
	}

	@Override
	public String getTitle() {
		Episode ep = service.episode;
		return ep == null ? null : ep.title;
	}

	@Override
	public boolean isPreparing() {
		// Reports the service's seeking flag as the preparing state.
		return service.seeking;
	}

	@Override
	public void stop() {
		service.sendBroadcast(Zenveria.showEpisodeInfoIntent);
	}
}
