/*
 * Receives the player and a rectangle for the video's bounds whenever the video size changes.
 */
package com.zenveria.android.video;

import android.graphics.Rect;
import android.media.MediaPlayer;

public abstract interface VideoBoundsListener
{
  public abstract void onVideoSizeChanged(MediaPlayer paramMediaPlayer, Rect paramRect);
}
