/*
 * Wraps a ChannelSyncCallable as a FutureTask and adds listener fan-out, reference-counted
 * cancellation and post-completion bookkeeping. When the future finishes, done turns the outcome,
 * whether a value, a cancellation or a thrown exception, into a result and notifies per-task
 * listeners, then global ones. It then schedules eviction of the cached result after 3000 ms and
 * asks the owner to run the next task. Cancellation and the owner's runningTasks map share
 * owner.lock.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ChannelId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

class ChannelSyncTask extends FutureTask<ChannelSyncResult> {

	final ChannelSyncManager owner;
	private final QueueKey task;
	private final List<ChannelSyncListener> listeners;
	private final ChannelId channelId;
	/**
	 * Number of requesters sharing this task; cancel only takes effect when the count reaches
	 * zero.
	 */
	private int refCount;

	public ChannelSyncTask(ChannelSyncManager owner, QueueKey task) {
		super(new ChannelSyncCallable(owner, task));
		listeners = new ArrayList<ChannelSyncListener>();

		this.owner = owner;
		this.task = task;
		this.channelId = task.getChannelId();
	}

	/**
	 * Copies both listener lists into one array while holding this task's lock and the global
	 * list's lock, then calls the listeners with no lock held. A listener that throws
	 * RuntimeException is logged, and the remaining listeners still run.
	 */
	private void notifyListeners(ChannelSyncResult result) {
		ChannelSyncListener[] globals = null;
		ChannelSyncListener[] locals = null;
		
		List<ChannelSyncListener> syncGlobals = owner.listeners;
		synchronized (this) {
			synchronized (syncGlobals) {
				locals = new ChannelSyncListener[listeners.size()];
				int i = 0;
				for (ChannelSyncListener l : listeners) {
					locals[i++] = l;
				}
				
				// add synchronized copies so that the list can be enumerated outside of
				// the syncGlobals locking context
				globals = new ChannelSyncListener[locals.length + syncGlobals.size()];
				System.arraycopy(locals, 0, globals, 0, locals.length);
		        i = locals.length;
		        for (ChannelSyncListener l : syncGlobals) {
					globals[i++] = l;
				}
			}
		}
		
		ChannelId channelId = getChannelId();
        for (ChannelSyncListener l : globals) {
        	try {
        		l.onChannelSynced(channelId, result);
        	} catch (RuntimeException ex) {
        		ChannelSyncManager.log.logError(ex);
        	}
        }
	}

	public ChannelId getChannelId() {
		return channelId;
	}

	public void addListener(ChannelSyncListener l) {
		synchronized (this) {
			listeners.add(l);
		}
	}

	public QueueKey getTask() {
		return task;
	}

	protected void retain() {
		refCount++;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized(owner.lock) {
			boolean cancelled = false;
			// Example: two requesters retained the task. The first cancel drops refCount to 1 and
			// returns false; the second drops it to 0, removes the running entry and cancels the
			// future.
			if (--refCount == 0) {
				owner.runningTasks.remove(task);
				cancelled = super.cancel(mayInterruptIfRunning);
			}
			return cancelled;
		}
	}

	protected void done() {
		ChannelSyncResult result = null;
		if (isCancelled()) {
			result = new ChannelSyncResult(new CancellationException());
		} else {
			try {
				result = get();
			} catch (Exception e) {
				result = new ChannelSyncResult(e);
			}
		}
		
		notifyListeners(result);
		
		Zenveria.scheduleTask(new ChannelSyncCleanupTask(owner, channelId), 3000);
		owner.runNext(this);
	}

	public String toString() {
		return "ChannelSyncTask[channel=" + channelId + "]";
	}
}
