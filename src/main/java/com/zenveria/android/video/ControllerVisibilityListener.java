/*
 * Callback pair the media controller calls when its controls are shown or hidden.
 */
package com.zenveria.android.video;

abstract interface ControllerVisibilityListener
{
  public abstract void onHide();

  public abstract void onShow();
}
