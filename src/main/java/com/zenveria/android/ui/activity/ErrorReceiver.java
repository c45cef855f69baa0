/*
 * Forwards a playback error to the activity. The "slug", "title" and "error" extras go to
 * postUserMessage, which shows it to the user. The intent must carry extras; a missing key arrives
 * as null.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ErrorReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    ErrorReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String slug = intent.getExtras().getString("slug");
        String title = intent.getExtras().getString("title");
        String error = intent.getExtras().getString("error");
        activity.postUserMessage(slug, title, error);
    }
}
