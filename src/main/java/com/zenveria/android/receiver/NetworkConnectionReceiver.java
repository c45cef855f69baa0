/*
 * Reacts to connectivity broadcasts only when the online/offline state differs from the last one
 * stored in a private preferences file. On a change, it publishes a StatusEvent and, when back
 * online, posts the restart task. It then restarts the download updater if the download service
 * exists and allows networking. Otherwise it interrupts the display helper and starts a
 * NotifyDownloadServiceThread that waits for the service.
 */
package com.zenveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.event.StatusEvent.Status;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.utils.InterruptibleThread;

public class NetworkConnectionReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Zenveria zenveria = Zenveria.getInstance();
		Status status = NetworkManager.isNetworkAvailable(true) ? Status.ONLINE : Status.OFFLINE;
		SharedPreferences prefs = context.getSharedPreferences("prefsNetworkConnectionReceiver", Context.MODE_PRIVATE);
		
		// The stored value starts at -1 when nothing is stored yet, and repeated broadcasts with
		// the same state fall through without side effects.
		if (prefs.getInt("wasLastOnlineExtra", -1) != status.code()) // only react to actual changes of the connection state
		{
			// commit writes synchronously, so the new state is stored before any reaction runs and
			// a broadcast arriving right after compares against it.
			prefs.edit().putInt("wasLastOnlineExtra", status.code()).commit();
			
			zenveria.publishEvent(new StatusEvent(status));
			if (status == Status.ONLINE) {
				zenveria.postRestartTask();
			}
			
			DownloadService downloadService = Zenveria.getDownloadService();
	
			if (downloadService != null)
			{
				// A service that does not allow networking is left untouched; no thread is started
				// in that case.
				if (downloadService.isNetworkAllowed()) {
					downloadService.restartUpdater();
				}
			}
			else
			{
				InterruptibleThread displayHelper = zenveria.getDisplayHelper();
				if (displayHelper != null) {
					displayHelper.interrupt();
				}
				
				// notify the download service once it is available
				new NotifyDownloadServiceThread(this, "notifyDownloadServiceThread").start();
			}
		}
	}
}
