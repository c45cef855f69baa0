/*
 * Runs a channel fetch on an interruptible worker thread: loadChannel makes sure the session is
 * valid, asks the client's playlist store for the channel by slug, content source and user, waits
 * for the result and hands it to the subclass's onChannelLoaded. While the request is in flight it
 * is kept in pendingRequest, so wake() and interrupt(), called from other threads, can pass their
 * signal on to it through requestSync(true).
 */
package com.zenveria.android.net;

import com.zenveria.android.channelcache.ChannelSyncResult;
import com.zenveria.android.channelcache.SyncResultSource;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.InterruptibleThread;
import com.zenveria.android.utils.Priority;

import java.util.List;

/**
 * Channel loading thread, subclass and implement onChannelLoaded to use
 */
abstract class AbstractChannelLoader extends InterruptibleThread {

    /**
     * Receives true and the element list when the sync result has no error, or false and null when
     * it has one; it is not called when the session is invalid or when getResult throws anything
     * other than InterruptedException.
     */
    protected abstract void onChannelLoaded(boolean fromCache, List<AbstractElement> elements) throws InterruptedException;

    private SyncResultSource pendingRequest;
    NetworkManager client;

    protected AbstractChannelLoader() {
        super(null);
    }

    protected void loadChannel(String contentSource, String slug, String user) throws InterruptedException {
        checkInterrupted();

        // ensure a valid session; refresh if possible and required
        if (client.isSessionValid() || client.refreshTokenIfNeeded()) {
            checkInterrupted();

            pendingRequest = client.appComponents.getPlaylistStore().requestChannel(
                    ChannelId.ofSlugs(slug, contentSource, user),
                    Priority.NORMAL);

            try {
                ChannelSyncResult result = pendingRequest.getResult();
                checkInterrupted();

                if (result.getError() == null) {
                    onChannelLoaded(true, result.getElements());
                } else {
                    onChannelLoaded(false, null);
                }

            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                // getResult() passes the sync's ExecutionException on undeclared
                NetworkManager.LOG.logException(e);
            } finally {
                pendingRequest = null;
            }

        } else {
            client.appComponents.publishEvent(new StatusEvent(StatusEvent.Status.OFFLINE));
        }
    }


    @Override
    public void wake() {
        super.wake();

        // Read once into a local because the loader thread sets the field to null in its finally
        // block and could do so between the check and the call.
        final SyncResultSource r = pendingRequest;
        if (r != null) r.requestSync(true);
    }

    @Override
    public void interrupt() {
        super.interrupt();

        final SyncResultSource r = pendingRequest;
        if (r != null) r.requestSync(true);
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
