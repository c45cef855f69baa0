/*
 * On any broadcast, the activity shows its dialog with id 3 through showDialogSafely. The intent's
 * contents are never read.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeleteBadFileReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    DeleteBadFileReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showDialogSafely(3);
    }
}
