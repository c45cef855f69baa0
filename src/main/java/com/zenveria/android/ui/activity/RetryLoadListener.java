package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class RetryLoadListener implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    RetryLoadListener(BasePlayerActivity a) {
        this.activity = a;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Reuses the cancel path, passing the current contentSource as the argument.
        activity.onDownloadCancelled(activity.contentSource);
    }
}
