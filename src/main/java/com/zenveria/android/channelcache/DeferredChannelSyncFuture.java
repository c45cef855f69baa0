/*
 * Waits on a pending sync task for a channel, or returns the result stored by the listener
 * callback. Once onChannelSynced runs, the task is dropped, so getResult returns the stored result
 * without blocking. requestSync acts as cancellation, and an atomic flag lets only the first call
 * reach the task.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelId;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

class DeferredChannelSyncFuture implements SyncResultSource, ChannelSyncListener {
    private final ChannelId channelId;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile ChannelSyncResult result;
    private volatile ChannelSyncTask pending;

    @Override
    @SneakyThrows
    public ChannelSyncResult getResult() {
        ChannelSyncTask task = pending;
        ChannelSyncResult syncResult;

        // Reading pending once into a local keeps the null check and the get on the same task,
        // even if onChannelSynced clears the field meanwhile.
        if (task != null) {
            try {
                syncResult = task.get();
                result = syncResult;
            } catch (InterruptedException x) {
                // An interrupted wait cancels the task before the interrupt is rethrown.
                requestSync(true);
                throw x;
            } catch (CancellationException x) {
                // Cancellation reaches callers as InterruptedException, thrown unchecked through
                // SneakyThrows.
                throw new InterruptedException(x.toString());
            }
        } else {
            syncResult = result;
        }

        return syncResult;
    }

    public DeferredChannelSyncFuture(ChannelId channelId, ChannelSyncTask pending) {
        this.channelId = channelId;
        this.pending = pending;
    }

    @Override
    public void onChannelSynced(ChannelId channelId, ChannelSyncResult result) {
        this.result = result;
        this.pending = null;
    }

    @Override
    public boolean requestSync(boolean mayInterrupt) {

        // an earlier cancellation counts as success
        boolean result = true;

        // getAndSet lets only the first call go on to cancel the task.
        if (cancelled.getAndSet(true)) {
            ChannelSyncManager.log.logTrace("DeferredChannelSyncFuture.cancel(): already cancelled");
        } else {
            if (mayInterrupt) {
                ChannelSyncManager.log.logTrace("DeferredChannelSyncFuture.cancel(true)");
            } else {
                ChannelSyncManager.log.logInfo("DeferredChannelSyncFuture.cancel(false)");
            }

            ChannelSyncTask task = pending;
            // Returns false when the task was already cleared by onChannelSynced, or when its
            // cancel fails.
            if (task == null || !task.cancel(mayInterrupt)) {
                result = false;
            }
        }

        return result;
    }
}
