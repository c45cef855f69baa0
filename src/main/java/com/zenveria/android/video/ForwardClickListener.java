/*
 * Fast-forward button handler: seeks 15 seconds past the current position, refreshes the progress
 * display at once and keeps the controls visible for three more seconds.
 */
package com.zenveria.android.video;

import android.view.View;

class ForwardClickListener
  implements View.OnClickListener
{
  final VideoMediaController controller;

  ForwardClickListener(VideoMediaController paramVideoMediaController)
  {
    this.controller = paramVideoMediaController;
  }

  @Override
  public void onClick(View paramView)
  {
    int i = this.controller.mediaPlayer.getCurrentPosition() + 15000;
    this.controller.mediaPlayer.seekTo(i);
    this.controller.updateProgress();
    this.controller.showWithTimeout(3000);
  }
}
