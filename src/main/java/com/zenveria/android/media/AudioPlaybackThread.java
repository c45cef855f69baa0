/*
 * Prepares and starts audio playback of one episode on a background thread, storing the episode,
 * its media entry and the player in the shared service fields. run uses a local file URI when the
 * entry is downloaded and a stream URL otherwise, creates the player under the service's player
 * lock, seeks to the saved position, starts it unless silent, shows the notification and replaces
 * the bookmark polling thread. requestStop may be called from another thread at any time; the flag
 * is checked between steps, and once a player exists, stopping releases it. An IOException leads
 * to one retry after three seconds before the error is reported.
 */
package com.zenveria.android.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.ui.activity.EpisodeShowActivity;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.video.escomedytv.R;

import java.io.IOException;

class AudioPlaybackThread extends Thread {

	final PlayerManagerService service;

	final Episode episode;
	final boolean keepPlaying;
	final boolean silent;
	final Referrer referrer;
	/**
	 * Written by requestStop on another thread; volatile so this thread sees the change at its
	 * next check.
	 */
	volatile boolean stopRequested;

	public AudioPlaybackThread(PlayerManagerService service, Episode episode,
			boolean keepPlaying, boolean silent, Referrer referrer) {
		super("PlayAudioThread");
		this.service = service;
		this.episode = episode;
		this.keepPlaying = keepPlaying;
		this.silent = silent;
		this.referrer = referrer;
	}

	/**
	 * When silent, no foreground notification is posted, but the player-started broadcast with
	 * slug and title is still sent.
	 */
	private void showNotification() {		
		if (!silent) {
			// Set the icon, scrolling text and timestamp
			Notification notification =  new Notification(R.drawable.notification_player,
					"Playing " + episode.title, System.currentTimeMillis());

			// The PendingIntent to launch our activity if the user selects this notification
			Intent playIntent = IntentUtils.createIntent2(service, EpisodeShowActivity.class, 
					episode.contentSource, episode.slug, episode.getAppContext(), null);
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0, playIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(service, episode.title, Zenveria.appName, contentIntent);

			// Make the notification ongoing, so it won't be cancelled.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			service.startForegroundNotification(notification);
		}
	
		// playerStartedIntent is a static intent, so its extras are overwritten for each episode
		// before it is sent.
		Zenveria.playerStartedIntent.putExtra("slug", episode.slug);
		Zenveria.playerStartedIntent.putExtra("title", episode.title);
		service.sendBroadcast(Zenveria.playerStartedIntent);
	}
	
	public Episode getEpisode() {
		return episode;
	}

	public void requestStop() {
		stopRequested = true;
	}

	@Override
	public void run() {
		// A null episode returns before any broadcast, so neither playStartIntent nor
		// playEndIntent is sent.
		if (episode == null) {
			return;
		}

		Uri uri = null;
		Zenveria.playStartIntent.putExtra("episode", episode);
		service.sendBroadcast(Zenveria.playStartIntent);

		try {
			MediaEntry entry = MediaCacheManager.findEntry(
					(Asset) episode, true);
			// Unless keepPlaying is set, a running player is stopped first so that a fresh one is
			// created below.
			if (service.player != null && !keepPlaying) {
				service.stopPlayback(false, false);
			}
			service.episode = episode;
			service.mediaEntry = entry;
			// Each stop check returns early without sending playEndIntent; the checks made after
			// the player exists also release it.
			if (stopRequested) {
				return;
			}

			String url = null;
			// With keepPlaying and an existing player, no URI is resolved and the existing player
			// is reused below.
			if (!keepPlaying || service.player == null) {
				service.streaming = !entry.isDownloaded();
				if (service.streaming) {
					try {
						// A failed lookup is only logged; url stays null, which ends in the
						// IOException below and so in one retry.
						url = Zenveria
								.getConnectionHelper()
								.getContentInfo(
										ItemId.ofElement(episode),
										false).getUrl();
					} catch (IOException e) {
						PlayerManagerService.log.logError(e);
					} catch (ErrorMessageException e) {
						PlayerManagerService.log.logError(e);
					}

					// On mobile connections a stream-stop broadcast is sent and delayed image loads
					// are dropped, and streaming still continues.
					switch (NetworkManager.getConnectionType()) {
					case MOBILE:
					case MOBILE_3G:
						service.sendBroadcast(Zenveria.streamStopIntent);
						Zenveria.getViewController().setPrefix(
								(String) null);
						break;
					default:
						break;
					}

					if (url != null) {
						uri = Uri.parse(url);
					}
				} else {
					EntryCache cache = service.app.getMediaStore(entry
							.getStorageId());
					if (!cache.isAvailable()) {
						throw new RuntimeException("Not implemented yet");
					}
					// A null cached entry leaves uri null, with the same outcome as a failed
					// stream lookup.
					CachedEntry cachedEntry = cache.openEntry(entry);
					if (cachedEntry != null) {
						uri = Uri.fromFile(cachedEntry.getFile());
					}
				}
			}

			if (stopRequested) {
				return;
			}

			// The player is created under playerLock and only when none exists, so a player
			// already set on the service is not replaced.
			synchronized (service.playerLock) {
				if (service.player == null && uri != null) {
					service.player = MediaPlayer.create(service, uri);
				}
			}
			MediaPlayer player = service.player;
			if (player == null) {
				// Thrown whether uri was null or MediaPlayer.create returned null, so both cases
				// go to the retry handling.
				throw new IOException("Android could not create the player.");
			}
			player.setOnErrorListener(service);
			player.setOnCompletionListener(service);
			player.setOnBufferingUpdateListener(service);
			player.setOnSeekCompleteListener(service);

			if (stopRequested) {
				service.releasePlayer(false);
				return;
			}

			// An entry marked fully experienced restarts from 0 instead of resuming at its end.
			if (entry.getExperiencedStatus() == MediaEntry.ExperiencedStatus.FULL) {
				entry.setPosition(0);
			}
			int time = entry.getPosition();
			player.seekTo(time);

			if (stopRequested) {
				service.releasePlayer(false);
				return;
			}

			if (!silent) {
				player.start();
			}

			if (stopRequested) {
				service.releasePlayer(false);
				return;
			}
			
			// The notification is shown only after the last stop check, so a stopped request
			// leaves no notification behind.
			showNotification();

			// Any previous polling thread has wake called and is then replaced, so bookmarkTask
			// holds only the new thread.
			synchronized (service.bookmarkLock) {
				if (service.bookmarkTask != null) {
					service.bookmarkTask.wake();
				}
				service.bookmarkTask = new PlaybackPollingThread(service, episode, referrer);
				service.bookmarkTask.start();
			}
			// Success clears the retry flag, so a later failure gets its own retry.
			service.retrying = false;
		} catch (IllegalArgumentException e) {
			PlayerManagerService.log.logErrorWithCause("PlayerManager.play: IllegalArgumentException: " + e, e);
			service.onPlaybackError("Unknown error.");
			service.playErrorSound(0);
		} catch (IOException e) {
			PlayerManagerService.log.logErrorWithCause("PlayerManager.play: IOException: " + e, e);
			// On the first IOException the flag is set, the thread waits 3000 ms and runs again on
			// this thread. A second failure in a row reports the message and plays the error
			// sound.
			if (service.retrying) {
				PlayerManagerService.log.logErrorWithCause("  Second time failed, calling onError", e);
				service.retrying = false;
				service.onPlaybackError(e.getMessage());
				service.playErrorSound(0);
			} else {
				service.retrying = true;
				PlayerManagerService.log.logErrorWithCause("  First time failed, trying again.", e);
				try {
					sleep(3000);
				} catch (InterruptedException ignored) {}
				// Because of this return, only the nested call can send playEndIntent.
				run();
				return;
			}
		}
		// Reached after success, after an IllegalArgumentException, or after the second
		// IOException in a row.
		service.sendBroadcast(Zenveria.playEndIntent);
	}
}
