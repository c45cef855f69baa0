/*
 * Handles headset and media-button broadcasts when the headset-control preference is on and a
 * player screen or the player service is active. Accepted key-down presses are routed to one of
 * three targets: the PlaybackCallback or VideoActivity given to the constructor, or else the
 * shared PlayerManagerService. Next and previous keys look up an episode through the service and
 * hand it to a video screen, a foreground viewer or the service itself. The debounce state is
 * static, so every instance of this receiver shares one timing window.
 */
package com.zenveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlaybackCallback;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.video.VideoActivity;

public class MediaButtonReceiver extends BroadcastReceiver 
{
	public MediaButtonReceiver() 
	{
	}
	
	public MediaButtonReceiver(PlaybackCallback player) 
	{
		playbackListener = player;
	}
	
	public MediaButtonReceiver(VideoActivity video) 
	{
		videoActivity = video;
	}
	
	/**
	 * Null unless the callback constructor was used; when set, it takes every accepted key and
	 * only play/pause has an effect.
	 */
	private PlaybackCallback playbackListener;
	private VideoActivity videoActivity;
	private static final long MINIMUM_DELAY = 300L; // 300ms
	/**
	 * Static, so the 300 ms window holds across receiver instances. It is written only when a
	 * press is accepted, so ignored presses never move the window forward.
	 */
	private static long lastEventTime = 0;
	private static boolean keyHandled = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With the preference missing or false, the broadcast is left alone entirely, and
		// abortBroadcast below is not reached.
		if (prefs.getBoolean("pref_key_enableheadsetcontrol", false))
		{
			if (Zenveria.getForegroundViewer() != null || Zenveria.isPlayerRunning())
			{
				final String action = intent.getAction();
				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) 
				{
					// ignored
				}
				else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) 
				{
					final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					final boolean playerActive = Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().hasPlayer();
					
					if (event != null && (playbackListener != null || playerActive || videoActivity != null))
					{
						final int keyCode = event.getKeyCode();
						final int action2  = event.getAction();
						final long eventTime = event.getEventTime();
						
						// Up events and key-downs that come too soon are dropped. Example: an
						// accepted down at eventTime 1000 sets lastEventTime to 1000; a down at
						// 1200 gives 1200 - 1000 = 200 <= 300 and is ignored, while a down at 1400
						// gives 400 and is accepted.
						if (action2 != KeyEvent.ACTION_DOWN || eventTime - lastEventTime <= MINIMUM_DELAY)
						{
							keyHandled = false;
						}
						else
						{
							lastEventTime = eventTime;
							if (keyHandled == false) // want handled only once
							{
								if (playbackListener != null)
								{
									switch (keyCode) 
									{
										case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
											playbackListener.onPlaybackStarted();
											break;
									}
								}
								
								else
								{
									// Reached when no PlaybackCallback is set, either for a video
									// screen or for the service; requirePlayerService is called
									// even when only videoActivity will be used.
									PlayerManagerService playerService = Zenveria.requirePlayerService();
									
									switch (keyCode) 
									{
										case KeyEvent.KEYCODE_HEADSETHOOK:
										case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
											if (videoActivity != null)
												videoActivity.togglePlayPause();
											else
											{
												// While playing, play/pause calls schedulePause.
												// Otherwise it resumes only if an episode is loaded.
												if (playerService.isPlaying()) {
													playerService.schedulePause();
												}
												else if (playerService.hasEpisode()) {
													playerService.resumeEpisode();
												}
											}
											break;
										case KeyEvent.KEYCODE_MEDIA_STOP:
											if (videoActivity != null)
												videoActivity.finishActivity();
											else
												playerService.scheduleUpdate();
											break;
										case KeyEvent.KEYCODE_MEDIA_NEXT:
										case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
											// Next asks the service for a playable episode;
											// previous reloads the current one. When the result is
											// null, nothing happens.
											Episode episode = null;
											if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
												episode = playerService.findPlayableEpisode(false);
											else
												episode = playerService.loadCurrentEpisode();
																						
											if (episode != null)
											{
												if (videoActivity != null)
												{
													videoActivity.finishActivity();
													// The episode goes to the last viewer, not the video
													// screen that was just finished.
													Zenveria.getLastViewer().onEpisodeChanged(episode);
												}
												else
												{
													BasePlayerActivity viewer = Zenveria.getForegroundViewer();
													if (viewer != null) 
													{
														if (viewer instanceof PlaybackCallback) {
															((PlaybackCallback)viewer).onEpisodeChanged(episode);
														}
													}
													else
													{
														// With no foreground viewer, the service restarts
														// the episode itself. A viewer that is not a
														// PlaybackCallback gets nothing.
														playerService.restartEpisode(episode);
													}
												}
											}
									}
								}
							}
					   }
						
						// Runs for both accepted and debounced events, so lower-priority receivers
						// of this ordered broadcast never see a media button that passed the
						// checks above.
						abortBroadcast();
					}
				}
			}
		}
	}
}
