/*
 * Runs one channel sync on a worker thread for a ChannelSyncManager: it fetches through
 * owner.syncChannel and reports through owner.onSyncComplete. Then, under owner.lock, it drops the
 * task from runningTasks and caches successful results in channelResults.
 */
package com.zenveria.android.channelcache;

import android.os.Process;

import com.zenveria.android.model.ChannelId;

import java.util.concurrent.Callable;

class ChannelSyncCallable implements Callable<ChannelSyncResult> {

	final ChannelSyncManager owner;
	final QueueKey task;

	ChannelSyncCallable(ChannelSyncManager owner, QueueKey task) {
		this.owner = owner;
		this.task = task;
	}

	public ChannelSyncResult call() {
		return runSync();
	}

	/**
	 * Lowers thread priority so sync work yields to foreground threads. If syncChannel throws,
	 * result stays null, so the finally block still clears the running entry but caches nothing.
	 */
	public ChannelSyncResult runSync() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LESS_FAVORABLE);
		ChannelId channelId = task.getChannelId();
		ChannelSyncResult result = null;
		try {
			result = owner.syncChannel(channelId);
			owner.onSyncComplete(channelId, result);
			return result;	
		} finally {
			synchronized (owner.lock) {
				if (owner.runningTasks.remove(task) == null) {
				}
				// Never cache a failed response
				if (result != null && result.getError() == null) {
					owner.channelResults.put(channelId, result);
				}
		    }
		}
	}
}
