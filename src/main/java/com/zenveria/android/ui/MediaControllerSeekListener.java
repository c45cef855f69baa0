/*
 * Seek bar listener: it seeks the player as the user moves the thumb and stops progress updates
 * for the length of a touch drag.
 */
package com.zenveria.android.ui;

import android.widget.SeekBar;

class MediaControllerSeekListener implements SeekBar.OnSeekBarChangeListener
{
	MediaControllerSeekListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser)
	{
		// Progress set by code, as in updateProgressViews, must not seek.
		if (!fromuser) return;
			
		// Maps the 0–1000 bar value to milliseconds; the long multiply avoids overflow. Example:
		// 250 of 3,600,000 ms gives 900,000.
		long newposition = (long)controller.player.getDuration() * progress / 1000L;
		controller.player.seekTo((int) newposition);
			
		if (controller.currentTimeView != null) {
			controller.currentTimeView.setText(MediaController.formatTime((int) newposition));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar)
	{
		controller.show(false);    			
		controller.dragging = true;
		controller.stopUpdater();
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar)
	{
		// Cleared before setProgress, which would otherwise return early while dragging.
		controller.dragging = false;
		controller.setProgress(true);
		controller.updatePauseButton();
		controller.show(false);
		controller.startUpdater(); // resume updating the position display
	}
}
