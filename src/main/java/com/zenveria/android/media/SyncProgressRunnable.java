/*
 * Counts the current context's downloads on a background thread and posts the succeeded and failed
 * shares to the main thread. With 10 downloads, 4 succeeded and 1 failed, it posts 0.4 and 0.1. No
 * downloads posts 0 for both, and no current context posts nothing.
 */
package com.zenveria.android.media;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.model.ContextId;

class SyncProgressRunnable implements Runnable {
	final DownloadProgressUpdater owner;
	
	SyncProgressRunnable(DownloadProgressUpdater owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		DatabaseManager dbManager = Zenveria.getDatabase();
		ContextId context = owner.app.getStorageManager().getCurrentContext();
		if (context != null) {
			int contentCount = dbManager.countDownloads(context);
			int downloadedContentCount = dbManager.countSucceededDownloads(context);
			int failedContentCount = dbManager.countFailedDownloads(context);
			float downloadedProgress = contentCount == 0 ? 0f : (float) downloadedContentCount / contentCount;
			float failedProgress = contentCount == 0 ? 0f : (float) failedContentCount / contentCount;
			// apply the result on the main thread
			owner.handler.post(new ProgressUpdateRunnable(this, downloadedProgress, failedProgress));
		}
	}
}
