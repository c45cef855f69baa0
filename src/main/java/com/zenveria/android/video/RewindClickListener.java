/*
 * Rewind button handler: seeks five seconds before the current position, refreshes the progress
 * display at once and keeps the controls visible for three more seconds.
 */
package com.zenveria.android.video;

import android.view.View;

class RewindClickListener
  implements View.OnClickListener
{
  final VideoMediaController controller;

  RewindClickListener(VideoMediaController paramVideoMediaController)
  {
    this.controller = paramVideoMediaController;
  }

  @Override
  public void onClick(View paramView)
  {
    int i = this.controller.mediaPlayer.getCurrentPosition() - 5000;
    this.controller.mediaPlayer.seekTo(i);
    this.controller.updateProgress();
    this.controller.showWithTimeout(3000);
  }
}
