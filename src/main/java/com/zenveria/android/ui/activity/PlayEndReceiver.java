/*
 * On any broadcast, the activity closes its loading dialog. The intent's contents are not read.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayEndReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    PlayEndReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.dismissLoadingDialog();
    }
}
