package com.zenveria.android.video;

import android.view.View;

import com.zenveria.android.pieces.Episode;

/**
 * With a null episode this always restarts. Otherwise, at position 12000 it restarts, and at 8000
 * it opens the episode.
 */
class EpisodePlayClickListener
  implements View.OnClickListener
{
  final VideoActivity activity;
  final Episode episode;

  EpisodePlayClickListener(VideoActivity paramVideoActivity, Episode paramEpisode)
  {
    this.activity = paramVideoActivity;
    this.episode = paramEpisode;
  }

  @Override
  public void onClick(View paramView)
  {
    // Past the first ten seconds, or with nothing to go back to, restart the current video
    if ((this.activity.mediaEntry.getPosition() > 10000) || (this.episode == null))
    {
      VideoActivity.videoView.seekTo(0);
      return;
    }
    this.activity.openEpisode(this.episode);
  }
}
