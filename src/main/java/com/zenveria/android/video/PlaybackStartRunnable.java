/*
 * Runs on the activity's handler once the poller first sees progress: it shows the watermark for
 * the current episode and player, then removes dialog 2.
 */
package com.zenveria.android.video;

class PlaybackStartRunnable
  implements Runnable
{
  final PlaybackPollingThread poller;

  PlaybackStartRunnable(PlaybackPollingThread paramPlaybackPollingThread)
  {
    this.poller = paramPlaybackPollingThread;
  }

  @Override
  public void run()
  {
    this.poller.activity.watermark.showForPiece(this.poller.activity.episode, this.poller.activity.playerName);
    this.poller.activity.removeDialogSafely(2);
  }
}
