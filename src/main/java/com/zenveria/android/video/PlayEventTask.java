/*
 * Timer task that sends one playback event through sendPostAction when it runs. Label, source,
 * position, duration and referrer are captured when the task is built, so they describe that
 * moment. The activity's content source and user are read only at run time and combined with the
 * item key into the item id, and the string video is passed as the second argument.
 */
package com.zenveria.android.video;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.postaction.Referrer;

import java.util.TimerTask;

class PlayEventTask extends TimerTask
{
  final VideoActivity activity;
  final String itemKey;
  final String label;
  final String source;
  final int position;
  final int duration;
  final Referrer referrer;

  PlayEventTask(VideoActivity paramVideoActivity, String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2, Referrer paramReferrer)
  {
    this.activity = paramVideoActivity;
    this.itemKey = paramString1;
    this.label = paramString2;
    this.source = paramString3;
    this.position = paramInt1;
    this.duration = paramInt2;
    this.referrer = paramReferrer;
  }

  @Override
  public void run()
  {
    Zenveria.getConnectionHelper().sendPostAction(ItemId.ofSlugs(this.itemKey, this.activity.contentSource, this.activity.user), "video", this.label, this.source, this.position, this.duration, this.referrer);
  }
}
