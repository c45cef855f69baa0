/*
 * Button click listener that dismisses the dialog first and then finishes the activity. The button
 * index is ignored, so any button it is attached to behaves the same.
 */
package com.zenveria.android.video;

import android.content.DialogInterface;

class DialogDismissExitListener
  implements DialogInterface.OnClickListener
{
  final VideoActivity activity;

  DialogDismissExitListener(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.activity.finishActivity();
  }
}
