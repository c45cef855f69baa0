/*
 * Button click listener that finishes the activity without dismissing the dialog itself. The index
 * of the pressed button is ignored.
 */
package com.zenveria.android.video;

import android.content.DialogInterface;

class DialogOkExitListener
  implements DialogInterface.OnClickListener
{
  final VideoActivity activity;

  DialogOkExitListener(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finishActivity();
  }
}
