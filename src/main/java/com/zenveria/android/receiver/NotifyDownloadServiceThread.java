/*
 * Background thread started by NetworkConnectionReceiver when the download service does not exist
 * yet; it waits for the service and then restarts its updater.
 */
package com.zenveria.android.receiver;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.utils.InterruptibleThread;

class NotifyDownloadServiceThread extends InterruptibleThread
{
	NotifyDownloadServiceThread(NetworkConnectionReceiver parent, String name)
	{
		super(name);
		receiver = parent;
	}
	
	final NetworkConnectionReceiver receiver;

	@Override
	protected void doWork() throws InterruptedException 
	{
		DownloadService downloadService = Zenveria.awaitDownloadService(-1);
		// An interrupt that arrives during the wait ends the work here, before restartUpdater
		// runs.
		checkInterrupted();
		downloadService.restartUpdater();
	}
}
