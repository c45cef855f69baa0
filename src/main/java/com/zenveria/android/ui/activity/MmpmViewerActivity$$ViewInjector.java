/*
 * Copies the two zoomable page views out of the layout into the viewer activity's fields, looking
 * each one up by id through the supplied finder.
 */
package com.zenveria.android.ui.activity;

import butterknife.Views;

import com.zenveria.android.media.ImageZoomView;
import com.zenveria.android.video.escomedytv.R;

public class MmpmViewerActivity$$ViewInjector {
  public static void inject(Views.Finder finder, MmpmViewerActivity target, Object source) {
    target.imageView = (ImageZoomView) finder.findById(source, R.id.web_image_view);
    target.secondImageView = (ImageZoomView) finder.findById(source, R.id.web_image_view2);
  }
}
