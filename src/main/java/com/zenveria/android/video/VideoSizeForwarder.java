/*
 * Bounds listener that passes the width and height of each new video rectangle to the activity's
 * watermark through setSize.
 */
package com.zenveria.android.video;

import android.graphics.Rect;
import android.media.MediaPlayer;

class VideoSizeForwarder
  implements VideoBoundsListener
{
  final VideoActivity activity;

  VideoSizeForwarder(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer paramMediaPlayer, Rect paramRect)
  {
    this.activity.watermark.setSize(paramRect.width(), paramRect.height());
  }
}
