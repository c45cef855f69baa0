/*
 * Tells the activity a preload began. The "slug", "contentsource" and "user" extras are passed to
 * onPreloadStarted.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PreloadStartedReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    PreloadStartedReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String slug = null;
        String contentSource = null;
        String user = null;

        // Missing extras are tolerated: all three values stay null and onPreloadStarted is still
        // called.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            slug = extras.getString("slug");
            contentSource = extras.getString("contentsource");
            user = extras.getString("user");
        }
        // Argument order differs from the reading order: contentSource comes first, then slug,
        // then user.
        activity.onPreloadStarted(contentSource, slug, user);
    }
}
