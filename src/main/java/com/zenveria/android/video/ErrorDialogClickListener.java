/*
 * Handles the button on ErrorListener's error dialog by forwarding a completion to the view's
 * completion listener, so for that listener a playback error ends the same way finished playback
 * does.
 */
package com.zenveria.android.video;

import android.content.DialogInterface;

class ErrorDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final ErrorListener outer;

    ErrorDialogClickListener(ErrorListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (outer.videoView.completionListener != null) {
            outer.videoView.completionListener.onCompletion(outer.videoView.mediaPlayer);
        }
    }
}
