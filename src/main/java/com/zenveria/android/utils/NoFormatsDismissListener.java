package com.zenveria.android.utils;

import android.content.DialogInterface;

/**
 * Simple OnClickListener that dismisses the dialog
 */
final class NoFormatsDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog. which is ignored.
        dialog.dismiss();
    }
}
