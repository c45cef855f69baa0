/*
 * Playback operations the media controller drives: position, duration and buffering queries, plus
 * play, pause and seek commands.
 */
package com.zenveria.android.video;

public abstract interface MediaPlayerControl
{
  public abstract int getBufferPercentage();

  public abstract int getCurrentPosition();

  public abstract int getDuration();

  public abstract boolean isPlaying();

  public abstract void pause();

  public abstract void seekTo(int paramInt);

  public abstract void start();
}
