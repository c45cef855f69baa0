/*
 * Main-thread message handler for a VideoMediaController: message 1 hides the controls, and
 * message 2 refreshes the progress display and may reschedule itself.
 */
package com.zenveria.android.video;

import android.os.Handler;
import android.os.Message;

class ControllerHandler extends Handler
{
  final VideoMediaController controller;

  ControllerHandler(VideoMediaController paramVideoMediaController)
  {
    this.controller = paramVideoMediaController;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
      this.controller.hide();
      break;
    case 2:
    {
      // updateProgress returns the playback position in milliseconds, or 0 when there is no player
      // or a drag is in progress. At position 12345 the next tick comes 655 ms later, so refreshes
      // land on whole seconds.
      int i = this.controller.updateProgress();
      MediaPlayerControl localMediaPlayerControl = this.controller.mediaPlayer;
      // Keep refreshing once per second of playback while visible and playing
      if ((localMediaPlayerControl != null) && (!this.controller.dragging) && (this.controller.showing) && (localMediaPlayerControl.isPlaying()))
        sendMessageDelayed(obtainMessage(2), 1000 - i % 1000);
      break;
    }
    default:
      break;
    }
  }
}
