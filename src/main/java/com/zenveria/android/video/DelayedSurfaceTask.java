/*
 * Timer task that, when it fires, prepares the surface by posting a SurfaceReadyRunnable to the
 * video view's handler.
 */
package com.zenveria.android.video;

import java.util.TimerTask;

class DelayedSurfaceTask extends TimerTask
{
  final VideoSurfaceCallback callback;

  DelayedSurfaceTask(VideoSurfaceCallback paramVideoSurfaceCallback)
  {
    this.callback = paramVideoSurfaceCallback;
  }

  @Override
  public void run()
  {
    this.callback.videoView.handler.post(new SurfaceReadyRunnable(this));
  }
}
