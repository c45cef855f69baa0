/*
 * Posted to the main looper to pass one pair of download and failure fractions to
 * DownloadProgressUpdater.applyProgress.
 */
package com.zenveria.android.media;

class ProgressUpdateRunnable implements Runnable {
	final SyncProgressRunnable owner;
	final float downloaded;
	final float failed;
	
	ProgressUpdateRunnable(SyncProgressRunnable owner,
			float downloaded, float failed) {
		this.owner = owner;
		this.downloaded = downloaded;
		this.failed = failed;
	}
	
	@Override
	public void run() {
		owner.owner.applyProgress(new Vector2(downloaded, failed));
	}
}
