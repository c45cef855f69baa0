/*
 * Closes the video screen when a broadcast it is registered for arrives, by calling finishActivity
 * for every intent, whatever its action or extras.
 */
package com.zenveria.android.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityBroadcastReceiver extends BroadcastReceiver
{
  final VideoActivity activity;

  ActivityBroadcastReceiver(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    this.activity.finishActivity();
  }
}
