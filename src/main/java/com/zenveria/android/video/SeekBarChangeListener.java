/*
 * Connects the controller's seek bar to the player. User drags seek right away and update the
 * current-time label. The start of a touch stops the periodic refresh, and the end of a touch
 * restarts it.
 */
package com.zenveria.android.video;

import android.widget.SeekBar;

class SeekBarChangeListener
  implements SeekBar.OnSeekBarChangeListener
{
  final VideoMediaController controller;

  SeekBarChangeListener(VideoMediaController paramVideoMediaController)
  {
    this.controller = paramVideoMediaController;
  }

  @Override
  public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Changes made by code, such as updateProgress setting the bar, are ignored, so they never
    // cause a seek.
    if (!paramBoolean)
      return;
    // Progress runs from 0 to 1000
    long l = (long)this.controller.mediaPlayer.getDuration() * paramInt / 1000L;
    // For a 600000 ms video at progress 250 this seeks to 150000 ms. Multiplying in long keeps the
    // product from overflowing int before the division.
    this.controller.mediaPlayer.seekTo((int)l);
    if (this.controller.currentTimeLabel != null)
      this.controller.currentTimeLabel.setText(this.controller.formatTime((int)l));
  }

  @Override
  public void onStartTrackingTouch(SeekBar paramSeekBar)
  {
    // The hour-long timeout keeps the controls up through the drag. Removing message 2 stops
    // refreshes from moving the thumb under the finger.
    this.controller.showWithTimeout(3600000);
    this.controller.dragging = true;
    this.controller.handler.removeMessages(2);
  }

  @Override
  public void onStopTrackingTouch(SeekBar paramSeekBar)
  {
    this.controller.dragging = false;
    this.controller.updateProgress();
    this.controller.updatePlayButton();
    this.controller.showWithTimeout(3000);
    // Restarts the refresh loop that onStartTrackingTouch cancelled.
    this.controller.handler.sendEmptyMessage(2);
  }
}
