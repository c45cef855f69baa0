/*
 * Reports that playback started. The slug and title extras are passed to onPlayerStarted.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TitleUpdateReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    TitleUpdateReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Requires extras. A missing "slug" or "title" key reaches onPlayerStarted as null.
        String newSlug = intent.getExtras().getString("slug");
        String title = intent.getExtras().getString("title");
        activity.onPlayerStarted(newSlug, title);
    }
}
