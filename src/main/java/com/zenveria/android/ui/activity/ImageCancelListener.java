/*
 * Cancel listener that finishes the ImageViewActivity when its dialog is cancelled, so backing out
 * of the dialog also leaves the screen.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

final class ImageCancelListener implements DialogInterface.OnCancelListener {

    final ImageViewActivity activity;

    ImageCancelListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
