/*
 * Timer task that, each time it runs, hands the activity's current episode to the player service
 * returned by requirePlayerService.
 */
package com.zenveria.android.video;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

class ActivityReportTask extends TimerTask
{
  final VideoActivity activity;

  ActivityReportTask(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void run()
  {
    Zenveria.requirePlayerService().setEpisode(this.activity.episode);
  }
}
