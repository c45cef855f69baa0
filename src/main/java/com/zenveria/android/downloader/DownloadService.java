/*
 * Runs a one-at-a-time download queue as an Android started service and keeps a single status
 * notification in step with it. The queue and the running DownloadThread are static, so helpers
 * such as finishDownload, isDownloading and cancelAllDownloads work without an instance, while
 * onCreate registers the instance with Zenveria. Requests and status changes go as runnables to a
 * one-thread control executor, and each download runs as a DownloadFutureTask on a one-thread task
 * executor. The queue head is the item in progress and stays queued until it ends, so the queue
 * size is the active count; at zero the service stops.
 */
package com.zenveria.android.downloader;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.ui.activity.DownloadManagerActivity;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.InterruptibleThread;
import com.zenveria.android.video.escomedytv.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Every notify, cancel and foreground call uses this one id, so each new notification replaces
	 * the last.
	 */
	static final int NOTIFICATION_ID_DOWNLOAD = 2349883;

	static final Logger log = Logger.createNamed(DownloadService.class.getSimpleName());

	/**
	 * Shared by all instances and the static helpers; its head is the item being downloaded, which
	 * startNextDownload peeks but does not remove. moveToFront replaces the whole queue, which is
	 * why the field is not final.
	 */
	static ConcurrentLinkedQueue<ItemId> queue = new ConcurrentLinkedQueue<ItemId>();

	protected final AppComponents appSettings = Zenveria.getInstance();
	protected final MediaCacheManager mediaEntries = appSettings.getDownloader();
	protected final SettingsManager sessionManager = appSettings.getStorageManager();
	static final Object lock = new Object();
	/**
	 * Set by startNextDownload and cleared by finishDownload, enqueueDownload and
	 * cancelAllDownloads; null means no download is running.
	 */
	static DownloadThread currentTask;
	private ExecutorService controlExecutor, taskExecutor;
	private InterruptibleThread updateThread;
	private boolean wifiOnly;
	private PendingIntent contentIntent;
	private Notification notification;
	private String lastTitle;

	@TargetApi(16)
	private Notification buildNotification(String title, String text, int flags) {
		this.lastTitle = title;
		Builder builder = new Notification.Builder(this).setContentIntent(contentIntent).setSmallIcon(R.drawable.icon).setContentText(text).setContentTitle(title)
				.setWhen(System.currentTimeMillis()).setNumber(getActiveCount());
		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		}
		else {
			@SuppressWarnings("deprecation")
			Notification bldN = builder.getNotification();
			notification = bldN;
		}

		notification.flags = flags;
		return notification;
	}

	public static List<ItemId> getQueuedItems() {
		final List<ItemId> items = new LinkedList<ItemId>(queue);
		if (currentTask != null) {
			final ItemId current = currentTask.getItemId();
			// The running item is prepended only when it is not the head: current A with queue [B,
			// C] gives [A, B, C], while queue [A, B] stays [A, B].
			if (!current.equals(queue.peek()))
				items.add(0, current);
		}
		return items;
	}

	private void startForeground(Notification notification) {
		if (isNetworkAllowed()) {
			try {
				notification.number = getActiveCount();
				// Service.startForeground is called by reflection so that any failure, in lookup
				// or invocation, is caught below and the notification is posted normally under the
				// same id without foreground status.
				Method startForeground = Service.class.getMethod("startForeground", new Class[] { int.class, Notification.class });
				startForeground.invoke(this, new Object[] { NOTIFICATION_ID_DOWNLOAD, notification });
			}
			catch (Exception e) {
				if (canNotify())
					Zenveria.notificationManager.notify(NOTIFICATION_ID_DOWNLOAD, notification);
			}
		}
	}

	/**
	 * Adds the item to the queue if absent, at the back or, with cancelCurrent, at the front, and
	 * marks it requesting. When the network allows it, cancelCurrent sets the running task back to
	 * requesting and submits the front item, while otherwise a download is started only if none is
	 * running.
	 */
	void updateQueueForEntry(MediaEntry entry, boolean cancelCurrent) {
		final ItemId id = entry.getItemId();
		if (!queue.contains(id)) {
			if (!cancelCurrent)
				queue.add(id);
			else
				moveToFront(id);

			requestDownload(id);
		}

		if (isNetworkAllowed()) {
			if (cancelCurrent) {
				synchronized (this) {
					if (currentTask != null)
						currentTask.updateStatus(DownloadStatus.REQUESTING);

					moveToFront(id);
					startNextDownload(true);
				}
			}
			else if (currentTask == null) {
				requestNextDownload();
			}
		}
		updateNotification();
	}

	/**
	 * The head is peeked, not polled, so it stays counted in getActiveCount until finishDownload
	 * or updateStatus removes it.
	 */
	private void startNextDownload(boolean force) {
		if (!queue.isEmpty()) {
			final ItemId entry = queue.peek();
			if (entry != null) {
				final DownloadThread task = currentTask = new DownloadThread(entry);
				currentTask.getEntry().setDownloadStatus(DownloadStatus.LOADING);

				// The task executor has one thread, so a second submitted task waits for the first
				// to finish.
				if (!taskExecutor.isShutdown())
					taskExecutor.execute(new DownloadFutureTask(this, task, null, task));
			}
		}
	}

	public static boolean canDownloadNow(Context context) {
		// Static, so it reads the preference afresh instead of the cached wifiOnly, treating a
		// missing preference as false.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean wifiOnly = prefs.getBoolean("pref_key_wifidownload", false);
		return !Zenveria.isOffline() && NetworkManager.getConnectionType().allowsDownload(wifiOnly);
	}

	public static void finishDownload(ItemId id, DownloadStatus status) {
		// Only a matching running task gets the status and is cleared; the id leaves the queue
		// either way.
		if (currentTask != null)
			if (currentTask.getItemId().equals(id)) {
				currentTask.updateStatus(status);
				currentTask = null;
			}
		if (queue != null)
			queue.remove(id);
	}

	private synchronized void notifyDownloadEnded(String entry) {
		final String message = "Download ended for " + entry;
		final String statusMessage = buildStatusText();

		startForeground(buildNotification(message, statusMessage, getActiveCount() == 0 ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR));

		if (getActiveCount() == 0)
			Zenveria.notificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
		else
			updateNotification();
	}

	public static boolean isDownloading(ItemId id) {
		return queue.contains(id) || (currentTask != null && currentTask.getItemId().equals(id));
	}

	private void requestDownload(ItemId id) {
		final MediaEntry entry = mediaEntries.findEntry(id);
		// A null entry is ignored. Size 0 or below counts as unknown, so a size 0 entry is marked
		// requesting, while size 1000 with 1000 downloaded keeps its status.
		if (entry != null)
			if (entry.getSize() <= 0 || entry.getDownloadedSize() < entry.getSize())
				entry.setDownloadStatus(DownloadStatus.REQUESTING);
	}


	/**
	 * ConcurrentLinkedQueue has no insert at the head, so a new queue is built with the id first
	 * and the rest in their old order: moveToFront(C) on [A, B, C] gives [C, A, B]. Removing first
	 * keeps the id from appearing twice.
	 */
	private synchronized void moveToFront(ItemId id) {
		final ConcurrentLinkedQueue<ItemId> newQueue = new ConcurrentLinkedQueue<ItemId>();
		queue.remove(id);
		newQueue.add(id);
		newQueue.addAll(queue);
		queue = newQueue;
	}

	/**
	 * Static so it works without an instance: the running task receives a null status, the queue
	 * is emptied, and a registered service is stopped.
	 */
	public static void cancelAllDownloads() {
		if (currentTask != null)
			currentTask.updateStatus(null);

		currentTask = null;
		queue.clear();

		if (Zenveria.getDownloadService() != null)
			Zenveria.getDownloadService().stopSelf();

		Zenveria.notificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
	}

	final void requestNextDownload() {
		startNextDownload(false);
	}

	final void updateNotification() {
		// An empty queue stops the service; otherwise the notification is rebuilt only once
		// buildNotification has run, keeping its last title with a fresh count.
		if (getActiveCount() == 0) {
			stopSelf();
			Zenveria.notificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
		}
		else {
			if (notification != null) {
				Builder builder = new Notification.Builder(this).setContentIntent(contentIntent).setSmallIcon(R.drawable.icon).setContentText(buildStatusText())
						.setContentTitle(lastTitle).setWhen(System.currentTimeMillis()).setNumber(getActiveCount());
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					notification = builder.build();
				}
				else {
					@SuppressWarnings("deprecation")
					Notification bldN = builder.getNotification();
					notification = bldN;
				}

				if (canNotify())
					Zenveria.notificationManager.notify(NOTIFICATION_ID_DOWNLOAD, notification);
			}
		}
	}

	private String buildStatusText() {
		final int activeCount = getActiveCount();
		// One item gives "1 download running", three give "3 downloads running", and an empty
		// queue "0 downloads running".
		return activeCount + " download" + (activeCount == 1 ? "" : "s") + " running";
	}

	final void startIdleCheck() {
		if (queue.size() == 0) {
			new Thread(new DelayedStopTask(this)).start();
		}
	}

	private boolean canNotify() {
		return isNetworkAllowed();
	}

	/**
	 * The control executor has one thread, so status changes and start requests posted through it
	 * run one at a time in the order posted.
	 */
	public void setStatusAsync(ContextId itemId, DownloadStatus newStatus) {
		controlExecutor.execute(new DownloadStatusTask(this, newStatus, itemId));
	}

	public void enqueueDownload(ItemId contentId) {
		if (currentTask != null)
			currentTask.updateStatus(DownloadStatus.REQUESTING);
		currentTask = null;

		submitDownload(contentId, true, true);
	}

	/**
	 * Unlike finishDownload, this leaves currentTask set; it updates the running task only when
	 * the item matches, always updates the stored entry and dequeues the item, and the closing
	 * refresh stops the service if the queue is now empty.
	 */
	public synchronized void updateStatus(ItemId contentId, DownloadStatus newStatus) {
		if (currentTask != null) {
			if (contentId.equals(currentTask.getItemId()))
				currentTask.updateStatus(newStatus);
		}

		mediaEntries.findEntry(contentId).setDownloadStatus(newStatus);

		if (queue != null)
			queue.remove(contentId);

		updateNotification();
	}

	public void queueDownload(ItemId contentId, boolean cancelCurrent) {
		submitDownload(contentId, cancelCurrent, false);
	}

	/**
	 * controlExecutor exists only from onCreate on, and after onDestroy's shutdown execute throws
	 * RejectedExecutionException.
	 */
	public void submitDownload(ItemId contentId, boolean cancelCurrent, boolean immediate) {
		controlExecutor.execute(new DownloadStartRunnable(this, contentId, immediate, cancelCurrent));
	}

	public void setCurrentStatus(DownloadStatus newStatus) {
		setStatusAsync((ContextId) null, newStatus);
	}

	void showDownloadingNotification(String downloadItemName) {
		final String message = "Downloading " + downloadItemName;
		final int flags = Notification.FLAG_NO_CLEAR;
		final String statusMessage = buildStatusText();

		startForeground(buildNotification(message, statusMessage, flags));
	}

	public int getActiveCount() {
		return queue.size();
	}

	public void cancelDownload(ItemId contentId) {
		updateStatus(contentId, DownloadStatus.CANCELLED);
	}

	public void setCurrentTaskStatus(DownloadStatus newStatus) {
		if (currentTask != null)
			currentTask.updateStatus(newStatus);

		updateNotification();
	}

	public boolean isNetworkAllowed() {
		return !Zenveria.isOffline() && NetworkManager.getConnectionType().allowsDownload(wifiOnly);
	}

	public synchronized void restartUpdater() {
		// The earlier updater is interrupted before a new ContextItemsTask starts, and no new one
		// starts when downloads are not allowed.
		if (updateThread != null)
			updateThread.interrupt();

		if (isNetworkAllowed()) {
			updateThread = new ContextItemsTask(this, "updateDownloads");
			updateThread.start();
		}
	}

	@Override
	protected void dump(FileDescriptor fd, final PrintWriter writer, final String[] args) {
		super.dump(fd, writer, args);
	}

	public void retryCurrentDownload() {
		if (currentTask != null) {
			ItemId id = currentTask.getItemId();
			// The running item moves to the tail and the new head starts: queue [A, B, C] with A
			// running becomes [B, C, A] and B starts, while [A] alone restarts A.
			currentTask.updateStatus(DownloadStatus.REQUESTING);
			synchronized (this) {
				queue.remove(id);
				queue.add(id);
			}
			requestNextDownload();
		}
	}

	public boolean hasCurrentTask() {
		return currentTask != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both executors are single-threaded, so control steps run in order and only one download
		// task runs at a time.
		controlExecutor = Executors.newFixedThreadPool(1, AppUtils.newNamedThreadFactory("downloadControl"));
		taskExecutor = Executors.newSingleThreadExecutor();
		contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadManagerActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		wifiOnly = prefs.getBoolean("pref_key_wifidownload", false);

		prefs.registerOnSharedPreferenceChangeListener(this);

		Zenveria.notificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
		Zenveria.setDownloadService(this);
	}


	@Override
	public void onDestroy() {
		appSettings.unregister(this);
		Zenveria.setDownloadService((DownloadService) null);
		// The null status is posted before shutdown, which still lets already posted tasks run but
		// rejects new ones.
		setCurrentStatus((DownloadStatus) null);
		controlExecutor.shutdown();
		taskExecutor.shutdown();
		Zenveria.notificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		appSettings.stopServicesIfIdle();
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("pref_key_wifidownload".equals(key)) {
			wifiOnly = sharedPreferences.getBoolean("pref_key_wifidownload", false);
			restartUpdater();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a sticky service with a null intent, so only that case posts a
		// restart task, chosen by whether a session exists; other intents do nothing here.
		if (intent == null) {
			if (sessionManager.getCurrentSession() != null)
				controlExecutor.execute(new ServiceStartRunnable(this));
			else
				controlExecutor.execute(new ServiceUpdateRunnable(this));
		}

		return START_STICKY;
	}

}
