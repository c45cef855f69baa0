/*
 * Runnable posted by DelayedSurfaceTask that calls prepareSurface on the callback's video view, on
 * the thread that owns that view's handler.
 */
package com.zenveria.android.video;

class SurfaceReadyRunnable
  implements Runnable
{
  final DelayedSurfaceTask task;

  SurfaceReadyRunnable(DelayedSurfaceTask paramDelayedSurfaceTask)
  {
    this.task = paramDelayedSurfaceTask;
  }

  @Override
  public void run()
  {
    this.task.callback.videoView.prepareSurface();
  }
}
