/*
 * Dialog button that discards dialog 17, so it is rebuilt the next time it is shown.
 */
package com.zenveria.android.preferences;

import android.content.DialogInterface;

class RemoveDialogClickListener implements DialogInterface.OnClickListener {

    final AccountsActivity activity;

    RemoveDialogClickListener(final AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.removeDialog(17);
    }
}
