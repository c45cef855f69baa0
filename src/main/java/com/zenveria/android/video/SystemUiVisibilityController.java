/*
 * Keeps system UI in step with the controls: showing them sets system UI visibility 0, and hiding
 * them sets visibility 1 only while video is playing.
 */
package com.zenveria.android.video;

class SystemUiVisibilityController
  implements ControllerVisibilityListener
{
  final VideoActivity activity;

  SystemUiVisibilityController(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onHide()
  {
    if (VideoActivity.videoView.isPlaying())
      VideoActivity.videoView.setSystemUiVisibility(1);
  }

  @Override
  public void onShow()
  {
    VideoActivity.videoView.setSystemUiVisibility(0);
  }
}
