/*
 * Background loop that watches playback of one item and reports it. doWork saves a play bookmark
 * straight away. Then, until stopped or until the activity is finishing, it samples position and
 * duration and copies them into the activity's media entry. It posts a start runnable to the
 * activity's handler the first time the position is positive, and every 30 seconds it saves a
 * playing bookmark and persists the media entry.
 */
package com.zenveria.android.video;

import android.text.format.Time;

import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.utils.InterruptibleThread;

class PlaybackPollingThread extends InterruptibleThread
{
  final VideoActivity activity;
  private final String itemId;

  public PlaybackPollingThread(VideoActivity paramVideoActivity, String paramString)
  {
    super("PollingThread");
    this.activity = paramVideoActivity;
    this.itemId = paramString;
  }

  @Override
  protected void doWork()
    throws InterruptedException
  {
    int i = VideoActivity.videoView.getCurrentPosition();
    int j = VideoActivity.videoView.getDuration();
    Time localTime = new Time("UTC");
    localTime.setToNow();
    Referrer localReferrer = this.activity.getIntentReferrer();
    this.activity.scheduleBookmarkSave(this.itemId, "play", this.activity.url, i, j, localReferrer);
    // True until the first positive position is seen, so PlaybackStartRunnable is posted at most
    // once per run of doWork.
    boolean bool = true;
    long l = System.currentTimeMillis();
    this.running = true;
    while ((this.running) && (!this.activity.isFinishing()))
    {
      if (VideoActivity.videoView != null)
      {
        i = VideoActivity.videoView.getCurrentPosition();
        j = VideoActivity.videoView.getDuration();
        // Only positive positions are copied into the media entry or count as playback having
        // started.
        if (i > 0)
        {
          if (bool)
          {
            bool = false;
            this.activity.handler.post(new PlaybackStartRunnable(this));
          }
          this.activity.mediaEntry.setDuration(j);
          this.activity.mediaEntry.setPosition(i);
        }
        // Report progress every 30 seconds
        if (System.currentTimeMillis() - l > 30000L)
        {
          l = System.currentTimeMillis();
          localTime.setToNow();
          this.activity.scheduleBookmarkSave(this.itemId, "playing", this.activity.url, i, j, localReferrer);
          this.activity.mediaEntry.save();
        }
        // Samples about every 750 ms, so the 30-second report comes roughly every fortieth pass
        // (30000 / 750 = 40).
        pause(750L);
      }
    }
  }
}
