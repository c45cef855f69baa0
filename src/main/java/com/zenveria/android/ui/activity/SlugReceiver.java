/*
 * Each broadcast reports that playback stopped, passing the slug extra to onPlayerStopped.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SlugReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    SlugReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Requires extras. The "slug" value, possibly null, goes to onPlayerStopped.
        String slug = intent.getExtras().getString("slug");
        activity.onPlayerStopped(slug);
    }
}
