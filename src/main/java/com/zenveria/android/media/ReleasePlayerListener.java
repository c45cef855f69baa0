/*
 * Completion listener that resets and releases its player once playback finishes.
 */
package com.zenveria.android.media;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
	final ErrorSoundListener owner;
	
	ReleasePlayerListener(ErrorSoundListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
		mp.release();
	}
}
