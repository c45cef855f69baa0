/*
 * Binds the view with id interactiveViewerFragment, looked up through the finder, into the
 * target's interactiveView field.
 */
package com.zenveria.android.ui.activity;

import butterknife.Views.Finder;

import com.zenveria.android.video.escomedytv.R;

public class InteractiveViewerActivity$$ViewInjector {
  public static void inject(Finder finder, final InteractiveViewerActivity target, Object source) {
    target.interactiveView = finder.findById(source, R.id.interactiveViewerFragment);
  }
}
