/*
 * Timer tick that asks the owner to start the next queued sync. The cancelled flag is set before
 * the timer's own cancel, so a run that begins after cancel returns without doing work.
 */
package com.zenveria.android.channelcache;

import java.util.TimerTask;

class ScheduledSyncTask extends TimerTask {
	
	final ChannelSyncManager owner;
	private volatile boolean cancelled;
	
	ScheduledSyncTask(ChannelSyncManager owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean cancel() {
		cancelled = true;
		return super.cancel();
	}
	
	public void run() {
		synchronized (owner.lock) {
            if (cancelled) {
                return;
            }
        }
        
        owner.runNext(null);
	}
	
}
