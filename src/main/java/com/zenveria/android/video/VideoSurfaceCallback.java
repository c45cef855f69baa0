package com.zenveria.android.video;

import android.view.SurfaceHolder;

import com.zenveria.android.Zenveria;

/**
 * Tracks the surface for a MediaVideoView. Playback resumes only after a surface change whose size
 * matches the video size.
 */
class VideoSurfaceCallback
  implements SurfaceHolder.Callback
{
  final MediaVideoView videoView;

  VideoSurfaceCallback(MediaVideoView paramMediaVideoView)
  {
    this.videoView = paramMediaVideoView;
  }

  @Override
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    this.videoView.surfaceWidth = paramInt2;
    this.videoView.surfaceHeight = paramInt3;
    // Resumes only when a player exists, it is prepared, and the new size equals videoWidth and
    // videoHeight.
    if ((this.videoView.mediaPlayer != null) && (this.videoView.prepared) && (this.videoView.videoWidth == paramInt2) && (this.videoView.videoHeight == paramInt3))
    {
      if (this.videoView.seekWhenReady != 0)
      {
        this.videoView.mediaPlayer.seekTo(this.videoView.seekWhenReady);
        // A pending seek is applied once. Zero means none is pending.
        this.videoView.seekWhenReady = 0;
      }
      if (!this.videoView.paused)
        this.videoView.start();
      this.videoView.refreshPlayState();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    this.videoView.surfaceHolder = paramSurfaceHolder;
    long l = 0L;
    // While waiting for layout, surface preparation is delayed by one second. Otherwise it is
    // queued at once.
    if (this.videoView.waitForLayout)
      l = 1000L;
    Zenveria.gcTimer.schedule(new DelayedSurfaceTask(this), l);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    this.videoView.surfaceHolder = null;
    this.videoView.stopPlayback();
    this.videoView.releaseSurface();
  }
}
