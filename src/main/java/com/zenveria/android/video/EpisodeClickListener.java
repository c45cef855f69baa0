/*
 * Click listener bound to one episode when it is built. Any click on its view asks the activity to
 * open that episode through openEpisode.
 */
package com.zenveria.android.video;

import android.view.View;

import com.zenveria.android.pieces.Episode;

class EpisodeClickListener
  implements View.OnClickListener
{
  final VideoActivity activity;
  final Episode episode;

  EpisodeClickListener(VideoActivity paramVideoActivity, Episode paramEpisode)
  {
    this.activity = paramVideoActivity;
    this.episode = paramEpisode;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.openEpisode(this.episode);
  }
}
