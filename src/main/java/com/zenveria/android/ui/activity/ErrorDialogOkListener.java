/*
 * OK-button listener for the playback error dialog. It sets RESULT_OK on the activity of the
 * PlaybackErrorRunnable that built the dialog.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final PlaybackErrorRunnable parent;

    ErrorDialogOkListener(PlaybackErrorRunnable p) {
        this.parent = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.setResult(Activity.RESULT_OK);
    }
}
