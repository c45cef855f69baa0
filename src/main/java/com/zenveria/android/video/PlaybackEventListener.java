/*
 * Turns video view playback callbacks into bookmark saves on the activity, labelled play, stop,
 * seekstart or seekend. Each save carries the current url, a position, the duration and the
 * intent's referrer. The private playing flag suppresses repeated play events and any seek events
 * while paused.
 */
package com.zenveria.android.video;

class PlaybackEventListener
  implements VideoViewListener
{
  /**
   * Starts false and is cleared by onPause, so seeks before the first start or after a pause save
   * nothing.
   */
  private boolean playing;
  final VideoActivity activity;

  PlaybackEventListener(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onPause(CustomVideoView paramCustomVideoView)
  {
    this.playing = false;
    this.activity.scheduleBookmarkSave(this.activity.slug, "stop", this.activity.url, VideoActivity.videoView.getCurrentPosition(), VideoActivity.videoView.getDuration(), this.activity.getIntentReferrer());
  }

  @Override
  public void onSeek(CustomVideoView paramCustomVideoView, int paramInt1, int paramInt2)
  {
    if (!this.playing)
      return;
    // When the first value exceeds the second, for example 40000 then 10000, the label is
    // seekstart, otherwise seekend. The second value is the position saved, and equal values save
    // nothing.
    String str = paramInt1 > paramInt2 ? "seekstart" : "seekend";
    if (paramInt1 != paramInt2)
      this.activity.scheduleBookmarkSave(this.activity.slug, str, this.activity.url, paramInt2, VideoActivity.videoView.getDuration(), this.activity.getIntentReferrer());
  }

  @Override
  public void onStart(CustomVideoView paramCustomVideoView)
  {
    if (!this.playing)
    {
      this.playing = true;
      this.activity.scheduleBookmarkSave(this.activity.slug, "play", this.activity.url, VideoActivity.videoView.getCurrentPosition(), VideoActivity.videoView.getDuration(), this.activity.getIntentReferrer());
    }
  }
}
