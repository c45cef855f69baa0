/*
 * Background loop that records playback progress while the service has a player. It sends a play
 * bookmark at once. Then, on each pass about a second apart, it copies position and duration into
 * the media entry, and every 30 seconds it schedules a playing bookmark and saves the entry.
 */
package com.zenveria.android.media;

import android.media.MediaPlayer;

import com.zenveria.android.pieces.Episode;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.utils.InterruptibleThread;

class PlaybackPollingThread extends InterruptibleThread {

	final PlayerManagerService service;
	private final Episode episode;
	private final Referrer referrer;

	public PlaybackPollingThread(PlayerManagerService service, Episode episode, Referrer referrer) {
		super("PollingThread");
		this.service = service;
		this.episode = episode;
		this.referrer = referrer;
	}

	@Override
	protected void doWork() throws InterruptedException {
		long lastBookmark = 0;
		MediaPlayer player = service.player;
		if (player != null) {
			// Since bookmark polling was started, we should send first bookmarking immediately
			int position = player.getCurrentPosition();
			int duration = player.getDuration();
			PlayerManagerService.scheduleBookmark(episode.slug,
					episode.contentSource, episode.getAppContext(), "audio", "play",
					service.mediaEntry.getMediaUrl(), position, duration, referrer);
			lastBookmark = System.currentTimeMillis();

			running = true;
			// The player is read again on each pass, so the loop ends when the service clears its
			// player as well as when running is cleared.
			while (running && player != null) {
				// An IllegalStateException from the player is ignored, and polling goes on.
				try {
					position = player.getCurrentPosition();
					duration = player.getDuration();
					// A position of 0 is not stored, so the entry keeps its saved position.
					if (position > 0) {
						service.mediaEntry.setDuration(duration);
						service.mediaEntry.setPosition(position);
					}

					if (System.currentTimeMillis() - lastBookmark > 30000) {
						lastBookmark = System.currentTimeMillis();
						PlayerManagerService.scheduleBookmark(
								episode.slug, episode.contentSource,
								episode.getAppContext(), "audio", "playing",
								service.mediaEntry.getMediaUrl(),
								position, duration, referrer);
						service.mediaEntry.save();
					}
				} catch (IllegalStateException e) {
				}
				pause(1000);
				player = service.player;
			}
		}
	}
}
