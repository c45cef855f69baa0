/*
 * Touch listener installed on the controller itself. A touch-down while the controls are showing
 * hides them, and returning false lets the view go on handling the event normally.
 */
package com.zenveria.android.video;

import android.view.MotionEvent;
import android.view.View;

class ControllerTouchListener
  implements View.OnTouchListener
{
  final VideoMediaController controller;

  ControllerTouchListener(VideoMediaController paramVideoMediaController)
  {
    this.controller = paramVideoMediaController;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if ((paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) && (this.controller.showing))
      this.controller.hide();
    return false;
  }
}
