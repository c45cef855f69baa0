/*
 * Loads one channel non-interactively and announces the outcome with the channel-update broadcast
 * carrying slug, content source and user. When the sync failed it also publishes an OFFLINE
 * status, and on success it can start a Preloader for the user and content source context.
 */
package com.zenveria.android.net;

import android.content.Intent;

import com.zenveria.android.Zenveria;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.AbstractElement;

import java.util.List;

/**
 * Non-interactive channel update loader thread
 */
class ChannelUpdateLoader extends AbstractChannelLoader {
    protected String slug, user, contentSource;
    NetworkManager client2;
    private boolean preload;

    private void broadcastUpdate() {
        Intent i = new Intent("com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast");
        i.putExtra("slug", slug);
        i.putExtra("contentsource", contentSource);
        i.putExtra("user", user);
        Zenveria.getInstance().sendBroadcast(i);
    }

    @Override
    protected void doWork() throws InterruptedException {
        loadChannel(contentSource, slug, user);
    }

    @Override
    protected void onChannelLoaded(boolean fromCache, List<AbstractElement> elements) throws InterruptedException {
        // Null elements mean the sync result carried an error; an invalid session never reaches
        // here, as loadChannel publishes OFFLINE itself.
        if (elements == null) {
            // network error
            broadcastUpdate();
            client2.appComponents.publishEvent(new StatusEvent(StatusEvent.Status.OFFLINE));
        } else {
            checkInterrupted();

            checkInterrupted();
            broadcastUpdate();
            if (preload) new Preloader(ContextId.of(user, contentSource)).start();
        }
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
