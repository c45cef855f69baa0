/*
 * Dialog cancel listener that finishes the whole video activity whenever the dialog is cancelled,
 * for example with the back key.
 */
package com.zenveria.android.video;

import android.content.DialogInterface;

class DialogCancelExitListener
  implements DialogInterface.OnCancelListener
{
  final VideoActivity activity;

  DialogCancelExitListener(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.finishActivity();
  }
}
