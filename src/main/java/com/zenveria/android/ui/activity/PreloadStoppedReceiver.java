/*
 * Tells the activity a preload ended. The "slug", "contentsource" and "user" extras are passed to
 * onPreloadStopped.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PreloadStoppedReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    PreloadStoppedReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String slug = null;
        String contentSource = null;
        String user = null;

        // Missing extras are tolerated: all three values stay null and onPreloadStopped is still
        // called.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            slug = extras.getString("slug");
            contentSource = extras.getString("contentsource");
            user = extras.getString("user");
        }
        // Argument order is contentSource, slug, user, which differs from the order the extras are
        // read.
        activity.onPreloadStopped(contentSource, slug, user);
    }
}
