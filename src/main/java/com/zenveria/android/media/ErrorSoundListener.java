/*
 * Releases a finished error-sound player. For error type 1 it then plays a second sound, which is
 * released when it completes; other types play nothing more.
 */
package com.zenveria.android.media;

import android.media.MediaPlayer;

import com.zenveria.android.video.escomedytv.R;

class ErrorSoundListener implements MediaPlayer.OnCompletionListener {
	final int errorType;
	final PlayerManagerService service;
	
	ErrorSoundListener(PlayerManagerService service, int errorType) {
		this.service = service;
		this.errorType = errorType;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
		mp.release();

		switch (errorType) {
		case 1:
			// try again
			try  {
				MediaPlayer mp2 = MediaPlayer.create(service,
						R.raw.tryingagain);
				mp2.setOnCompletionListener(new ReleasePlayerListener(this));
				mp2.start();
			} catch (Exception e) {
				PlayerManagerService.log
						.logErrorWithCause("PlayerManager.playErrorSound (inner):" + e, e);
			}
			break;
		default:
			break;
		}

	}

}
