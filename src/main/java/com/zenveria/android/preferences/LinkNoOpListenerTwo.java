/*
 * Dialog button handler on the link screen; a click does nothing beyond the dialog's own
 * dismissal.
 */
package com.zenveria.android.preferences;

import android.content.DialogInterface;

class LinkNoOpListenerTwo implements DialogInterface.OnClickListener {

    final LinkActivity activity;

    LinkNoOpListenerTwo(final LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
