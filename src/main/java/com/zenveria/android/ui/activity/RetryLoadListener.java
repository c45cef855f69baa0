package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class RetryLoadListener implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    RetryLoadListener(BasePlayerActivity a) {
        this.activity = a;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Shows the login dialog again for the same content source, so the user can retry.
        activity.showLoginDialog(activity.contentSource);
    }
}
