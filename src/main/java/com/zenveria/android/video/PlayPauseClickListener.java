/*
 * Play/pause button handler: toggles playback, which also refreshes the button icon, then keeps
 * the controls shown for three seconds.
 */
package com.zenveria.android.video;

import android.view.View;

class PlayPauseClickListener
  implements View.OnClickListener
{
  final VideoMediaController controller;

  PlayPauseClickListener(VideoMediaController paramVideoMediaController)
  {
    this.controller = paramVideoMediaController;
  }

  @Override
  public void onClick(View paramView)
  {
    this.controller.togglePlayPause();
    this.controller.showWithTimeout(3000);
  }
}
