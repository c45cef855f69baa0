/*
 * Dialog button handler that only dismisses the clicked dialog, whichever button was pressed.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final MediaCollectionActivity activity;

    DismissDialogClickListener(MediaCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
