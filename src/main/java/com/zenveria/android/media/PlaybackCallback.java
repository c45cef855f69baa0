/*
 * Callback for episode changes and for playback starting and stopping.
 */
package com.zenveria.android.media;

import com.zenveria.android.pieces.Episode;

public interface PlaybackCallback {
	public void onEpisodeChanged(Episode ep);
	
	public void onPlaybackStarted();
	
	public void onPlaybackStopped();
}
