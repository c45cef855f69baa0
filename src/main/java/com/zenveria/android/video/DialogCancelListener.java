/*
 * Dialog cancel listener that calls closeVideo on the activity, not finishActivity, when the
 * dialog is cancelled.
 */
package com.zenveria.android.video;

import android.content.DialogInterface;

class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final VideoActivity activity;

  DialogCancelListener(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.closeVideo();
  }
}
