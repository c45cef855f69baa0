/*
 * Queues, runs and stores per-channel syncs fetched from the API. requestSync answers from stored
 * results when it can; otherwise it joins the caller to an existing immediate, running or queued
 * task, or creates and schedules a new one. runNext hands tasks from the sorted queue to a
 * background thread one at a time, while an immediate task may bypass that limit. syncChannel
 * fetches and parses, storeSyncResult writes in one transaction, and onSyncComplete updates the
 * tree, fans out to unsynced children and preloads thumbnails. Queue state is guarded by lock, and
 * the shutdown flag is checked by every entry point.
 */
package com.zenveria.android.channelcache;

import android.net.TrafficStats;

import com.zenveria.android.AppComponents;
import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.errors.TransferIOException;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ChannelData;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ChannelsTreeModel.UpdateFlag;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.net.ApiUrlBuilder;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.net.xml.ChannelResponseParser;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles syncing of individual channels from api.
 *
 */
public class ChannelSyncManager {

	static final Logger log = Logger.createNamed(ChannelSyncManager.class.getSimpleName());

	/** Application context */
	private final AppComponents context;

	private final SettingsManager settings;

	/** Locking */
	protected final Object lock = new Object();

	/**
	 * Maps queue key to currently running sync task
	 */
	final Map<QueueKey, ChannelSyncTask> runningTasks;

	/**
	 * Sorted map of currently queued sync tasks
	 */
	private final TreeMap<QueueKey, ChannelSyncTask> queuedTasks;

	/** Last sync results for channels */
	final Map<ChannelId, ChannelSyncResult> channelResults;

	/**
	 * Guarded by its own monitor in addListener and removeListener, not by lock.
	 */
	final List<ChannelSyncListener> listeners;
	/** Delayed task scheduled while another sync task is running. */
	private TimerTask purgeTask;
	/** Task requested with immediate priority */
	private ChannelSyncTask immediateTask;

	/** Local database */
	private final DatabaseManager database;

	final NetworkManager api;

	volatile String syncKey;

	/* statistics */

	/** Number of completed sync tasks */
	protected final AtomicInteger syncCount = new AtomicInteger();
	private final AtomicInteger requestCount;
	private final AtomicInteger failureCount;

	private final ExecutorService executor;

	/**
	 * Volatile so threads calling isShutdown without holding lock see the flag as soon as
	 * shutdown() sets it.
	 */
	private volatile boolean shutdown;

	public ChannelSyncManager() {
		super();
		this.context = Zenveria.getInstance();
		database = Zenveria.getDatabase();
		settings = context.getStorageManager();

		runningTasks = new HashMap<QueueKey, ChannelSyncTask>();
		queuedTasks = new TreeMap<QueueKey, ChannelSyncTask>();
		channelResults = new HashMap<ChannelId, ChannelSyncResult>();
		listeners = new ArrayList<ChannelSyncListener>(5);
		requestCount = new AtomicInteger();
		failureCount = new AtomicInteger();

		// One worker thread, so prefetchChannel delta syncs run one at a time in submission order.
		executor = Executors.newFixedThreadPool(1, AppUtils.newNamedThreadFactory("[Zenveria-deltaSync]"));

		api = Zenveria.getConnectionHelper();
	}

	/**
	 * Must be called while holding lock. With reschedule, the task is removed before its key's
	 * sequence changes, because changing a TreeMap key in place would leave it filed under its old
	 * position.
	 */
	private void schedule(ChannelSyncTask task, Priority priority, boolean reschedule) {
		if (reschedule)
			queuedTasks.remove(task.getTask());

		// handle immediate (foreground) channel sync task
		ChannelSyncTask immediate = null;
		// An immediate request takes the immediateTask slot. If another task held the slot, that
		// task is queued at NORMAL priority instead. If the slot was empty, task becomes null and
		// nothing is queued.
		if (priority == Priority.IMMEDIATE) {
			if (immediateTask != null) {
				immediate = immediateTask;
				priority = Priority.NORMAL;
			}
			immediateTask = task;
			task = immediate;
		}
		if (task != null) {
			final QueueKey queueKey = task.getTask();
			// The sequence comes from Priority.toLong applied to the current time, and fixes the
			// task's position in the sorted queue.
			queueKey.setSequence(priority.toLong(System.currentTimeMillis()));
			queuedTasks.put(queueKey, task);
		}
	}

	/**
	 * Mark nodes with given keys that have no pending update with
	 * {@link ChannelsTreeModel.UpdateFlag#UPDATE_CHANNEL}.
	 *
	 * @param model
	 * @param keys
	 */
	void markChannelsForUpdate(ChannelsTreeModel model, Collection<String> keys) {
		// compareAndSwapFlag marks only nodes with no pending flag; keys with no node in the model
		// are skipped.
		for (String key : keys) {
			ChannelNode node = model.getNodeByKey(key);
			if (node != null) {
				node.compareAndSwapFlag(UpdateFlag.NONE, UpdateFlag.UPDATE_CHANNEL);
			}
		}
	}

	void markModelForUpdate(ChannelsTreeModel model) {
		markNodeForUpdate(model.getRoot());
	}

	/**
	 * Sets UPDATE_CHANNEL on the node and, recursively, on its whole subtree, overwriting any flag
	 * already there.
	 */
	private void markNodeForUpdate(ChannelNode node) {
		node.swapUpdateFlag(UpdateFlag.UPDATE_CHANNEL);
		List<ChannelNode> children = node.getChildren();
		if (AppUtils.hasElements(children)) {
			for (ChannelNode n : children) {
				markNodeForUpdate(n);
			}
		}
	}

	public SyncResultSource requestSync(ChannelId channelId, Priority priority) {
		return requestSync(channelId, priority, null, false);
	}

	/**
	 * Checks in order: shutdown, stored result, offline, then joining or creating a task. With a
	 * stored result, the listener is called on this thread when urgent and posted to the
	 * background otherwise.
	 */
	public SyncResultSource requestSync(ChannelId channelId, Priority priority, ChannelSyncListener listener, boolean urgent) {
		SyncResultSource future = null;
		boolean execute = false;
		if (isShutdown()) {
			future = new CompletedChannelFuture(channelId, new ChannelSyncResult(new InterruptedException("shutdown")));
		} else {
			requestCount.incrementAndGet();
			synchronized (lock) {
				ChannelSyncResult result = channelResults.get(channelId);
				if (result != null) {
					if (listener != null) {
						if (urgent) {
							listener.onChannelSynced(channelId, result);
						} else {
							Zenveria.postBackground(new ChannelSyncNotifier(this, listener, channelId, result));
						}
					}
					return new CompletedChannelFuture(channelId, result);
				}
				// Offline requests fail at once with TransferIOException and create no task.
				if (Zenveria.isOffline()) {
					return new CompletedChannelFuture(channelId, new ChannelSyncResult(new TransferIOException()));
				}
				ChannelSyncTask task = immediateTask;
				// A pending immediate task for the same channel is reused as it is, without
				// touching the queue.
				if (task != null && task.getChannelId().equals(channelId)) {
					// already requested with immediate priority
				} else {
					QueueKey key = new QueueKey(channelId);
					task = runningTasks.get(key);
					// A task that is already running is joined unchanged. A queued one is
					// rescheduled with the new priority, so a BACKGROUND request later asked for
					// IMMEDIATE moves into the immediate slot.
					if (task == null) {
						task = queuedTasks.get(key);
						if (task == null) {
							task = new ChannelSyncTask(this, key);
							schedule(task, priority, false);
							execute = true;
						} else
							schedule(task, priority, true);
					}
				}
				// Every requester retains the task and registers its own listener, plus a
				// DeferredChannelSyncFuture that completes together with the task.
				task.retain();
				if (listener != null) {
					task.addListener(listener);
				}
				DeferredChannelSyncFuture deferred = new DeferredChannelSyncFuture(channelId, task);
				future = deferred;
				task.addListener(deferred);
			}

			// runNext is called outside lock, and only for a newly created task; joining an
			// existing task starts nothing.
			if (execute) {
				runNext(null);
			}
		}
		return future;
	}

	/**
	 * Perform synchronous sync for given channel, ignoring queue.
	 *
	 * @param channelId
	 */
	protected ChannelSyncResult syncChannel(ChannelId channelId) {
		// Runs on the caller's thread, ignoring the queue. Missing authentication, shutdown, parse
		// failure, storage failure and any exception all come back as an error result instead of
		// being thrown.
		final NetworkManager api = Zenveria.getConnectionHelper();
		ChannelSyncResult result;
		if (!api.isAuthenticated())
			return new ChannelSyncResult(new Exception("Token is not valid"));

		String contentSourceSlug = channelId.getContentSourceSlug();
		String channelSlug = channelId.getChannelSlug();
		String user = channelId.getUser();

		final ContentSource source = Zenveria.getContentSources().getShowBySlug(contentSourceSlug);
		ApiUrlBuilder getChannelRequest = api.buildGetChannelRequest(contentSourceSlug, channelSlug, user,
				(source != null ? source.getRequiresSSL() : true));

		if (isShutdown())
			return new ChannelSyncResult(new InterruptedException("shutdown"));

		try {
			// Tags this thread's traffic for TrafficStats; the finally block clears the tag.
			TrafficStats.setThreadStatsTag(12);

			ChannelResponseParser handler = new ChannelResponseParser();
			handler.setNames(channelSlug, user, contentSourceSlug);

			InputStream stream = (InputStream) api.openWithRetry(getChannelRequest, 2, true).getValue();

			// parse channel response
			List<AbstractElement> elements = handler.parse(stream);
			if (handler.isOk()) {
				// get channel data from previous sync for parent
				ChannelsTreeModel model = getModelProvider().getChannelsTree(ContextId.ofChannel(channelId));
				String parentSlug = handler.getChannel().parentSlug;
				ChannelData parent = null;

				ChannelNode node = model.getNode(channelId);

				// Previous elements keyed by slug, taken from the node when it holds data and from
				// memoryCache otherwise; they carry timestamps over.
				Map<String, AbstractElement> previous = new HashMap<String, AbstractElement>();
				if (node != null) {
					ChannelNode tmp = node.getParent();
					// When the node has a parent in the model, that parent's slug overrides the
					// one reported in the response.
					if (tmp != null)
						parentSlug = tmp.getSlug();

					parent = node.getData();
					List<AbstractElement> list = node.hasData() ? node.getElements() : Zenveria.memoryCache.fetch(channelId.toItemId());
					if (AppUtils.hasElements(list))
						for (AbstractElement e : list)
							previous.put(e.slug, e);
				}

				// channel counts from sync
				ElementCounts counts = ElementCounts.fromElements(elements);

				if (parent != null) {
					parent.setCounts(counts);
				} else {
					parent = new ChannelData(channelId, parentSlug, counts);
				}

				long now = handler.getTimestamp();
				parent.setSyncTime(now);

				List<ChannelData> children = null;
				for (AbstractElement element : elements) {
					AbstractElement e = previous.get(element.slug);
					// An element that matches its previous version keeps the old timestamp, so
					// unchanged items do not look new.
					if (e != null && e.matches(element)) {
						element.setTimestamp(e.getTimestamp());
					}

					// Only channel elements become child channels. Existing ChannelData in the
					// model is reused; otherwise a new entry under this channel is created.
					if (element.isChannel()) {
						ChannelNode child = model.getNodeByKey(element.slug);
						ChannelData data = (child != null) ? child.getData() : null;
						if (data == null) {
							ChannelId id1 = channelId.withChannelSlug(element.slug);
							data = new ChannelData(id1, channelId);
						}
						if (children == null)
							children = new ArrayList<ChannelData>();
						children.add(data);
					}
				}

				if (children == null) {
					children = Collections.emptyList();
				}
				// On a storage failure, the memory cache entry is kept and the parsed data is not
				// returned.
				if (!storeSyncResult(channelId, parent, children, handler, now)) {
					return new ChannelSyncResult(new Exception("storing channel sync result failed"));
				}

				// The channel's memory cache entry is dropped only after a successful store.
				Zenveria.memoryCache.removeChannel(channelId);

				result = new ChannelSyncResult(handler.getChannel(), parent, children, elements);
			} else {
				// Falls back to a generic exception when the parser reports failure without an
				// error of its own.
				Exception ex = handler.getError();
				if (ex == null)
					ex = new Exception("getChannelsAndEpisodes was unsuccesfull");
				return new ChannelSyncResult(ex);
			}
		} catch (Exception e) {
			log.logErrorWithCause("doChannelSync(): channelId=" + channelId + " failed with exception", e);
			result = new ChannelSyncResult(e);
		} finally {
			TrafficStats.clearThreadStatsTag();
		}
		return result;
	}

	/**
	 * After this, requestSync no longer short-circuits on earlier results and syncs those channels
	 * again.
	 */
	public void clearResults() {
		synchronized (lock) {
			channelResults.clear();
		}
		if (Zenveria.getScheduler() != null)
			Zenveria.getScheduler().purge();
	}

	public void addListener(ChannelSyncListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Called with null after a new request, and with the finished task afterwards. The immediate
	 * task starts first, however many tasks are running, unless it is the task that just finished;
	 * in that case the slot is only cleared. Otherwise a queued task starts only when runningTasks
	 * is empty.
	 */
	protected void runNext(ChannelSyncTask executedTask) {

		ChannelSyncTask running = null;
		synchronized (lock) {

			if (immediateTask != null) {
				if (immediateTask != executedTask) {
					running = immediateTask;
				}
				immediateTask = null;
			}

			int queueSize = queuedTasks.size();

			if (running == null && queueSize > 0) {
				if (runningTasks.size() < 1) {
					QueueKey key = queuedTasks.firstKey();
					running = queuedTasks.remove(key);
					queueSize--;
				} else { // another task is running: schedule a delayed task
					if (purgeTask != null) {
						purgeTask.cancel(); // cancel the previous task
					}
					purgeTask = new ScheduledSyncTask(this);
					Zenveria.scheduleTask(purgeTask, 1000L);
				}
			}

			if (running != null) {
				// Registered under lock before posting, so a concurrent requestSync for the same
				// channel finds and joins it.
				runningTasks.put(running.getTask(), running);
			}
		}
		if (running != null) {
			Zenveria.postBackground(running);
		}
	}

	/**
	 * Mark successful result in channels model and, if needed, initiate the similar sync for 1st-level children
	 * that were not synched yet.
	 *
	 * @param id
	 * @param result
	 */
	protected void onSyncComplete(ChannelId id, final ChannelSyncResult result) {
		// Counted for every completion, interrupted or not.
		syncCount.incrementAndGet();

		if (!result.isInterrupted()) {
			try {
				// Returning here still publishes the event in finally, but skips the thumbnail
				// preloading below.
				if (isShutdown() || !Zenveria.hasViewer())
					return;

				ChannelsTreeModel model = getModelProvider().getChannelsTree(ContextId.ofChannel(id));
				ChannelNode node = model.getNode(id);
				if (node != null) {

					model.applyUpdate(node, result);

					List<ChannelData> children = result.getChildren();
					if (children != null) {
						for (ChannelData data : children) {
							if (isShutdown())
								break;
							// Children never synced (sync time 0) are flagged and requested at
							// BACKGROUND priority. Each of those completions repeats this for its
							// own children, so syncing spreads one level at a time.
							if (data.getSyncTime() == 0) {
								ChannelNode child = model.getNode(data.getChannel());
								markNodeForUpdate(child);
								requestSync(data.getChannel(), Priority.BACKGROUND);
							}
						}
					}
				}
			} finally {
				// Published for every result that was not interrupted, even when applying it
				// threw.
				context.publishEvent(new ChannelSyncResultEvent(id, result));
			}

			// enqueue thumbnails of the synced elements for preloading
			if (!result.isInterrupted() && !isShutdown() && Zenveria.getInstance().isSyncAllowed()) {

				// A set, so identical resized URLs are preloaded only once.
				Set<String> iconUrls = new HashSet<String>();
				GridLayoutSizes dim = Zenveria.getInstance().getMediaDatabase();
				int size;
				// Icon size follows the browse model: grid item width for GRID, thumbnail size
				// otherwise.
				if (settings.getBrowseModel(true) == BrowseModel.GRID) {
					size = dim.getGridItemWidth();
				} else {
					size = dim.getThumbnailSize();
				}
				for (AbstractElement element : result.getElements()) {
					iconUrls.add(DrawableManager.resizeIconUrl(element.description, size));
				}

				if (iconUrls.size() > 0) {
					DrawableManager iconManager = Zenveria.getViewController();
					for (String iconUrl : iconUrls) {
						if (isShutdown())
							break;
						// A failing preload is logged, and the loop moves on to the next URL.
						try {
							iconManager.preload(iconUrl, false, Priority.BACKGROUND);
						} catch (RuntimeException e) {
							log.logError(e);
						}
					}
				}
			}
		}

	}

	/**
	 * Sync all out-of-sync nodes of given model
	 *
	 * @param model
	 */
	public void syncModel(ChannelsTreeModel model) {
		syncNode(model.getRoot());
	}

	/**
	 * Running tasks of the context are only cancelled and stay in runningTasks; queued ones are
	 * cancelled and also removed from the queue.
	 */
	public void cancelContext(ContextId contextId) {
		synchronized (lock) {
			Iterator<ChannelSyncTask> iter;
			for (ChannelSyncTask task : runningTasks.values()) {
				if (task.getChannelId().belongsTo(contextId)) {
					task.cancel(true);
				}
			}

			for (iter = queuedTasks.values().iterator(); iter.hasNext();) {
				ChannelSyncTask task = iter.next();
				if (task.getChannelId().belongsTo(contextId)) {
					task.cancel(true);
					iter.remove();
				}
			}
		}
	}

	/**
	 * Schedule background delta sync of given channel
	 *
	 * @param contextId
	 * @param channelId
	 */
	public void prefetchChannel(ContextId contextId, ChannelId channelId) {
		if (isShutdown())
			return;
		// Returns at once; the delta sync runs later on the single executor thread.
		executor.execute(new DeltaSyncRunnable(this, contextId, channelId));
	}

	/**
	 * Sync channel of given node if it needs update, then its children
	 *
	 * @param node
	 */
	public void syncNode(ChannelNode node) {

		// Swapping to NONE reads and clears the flag in one step, so each marked node triggers one
		// sync per pass. Children are visited even when the parent needed none.
		if (node.swapUpdateFlag(UpdateFlag.NONE) == UpdateFlag.UPDATE_CHANNEL) {
			requestSync(node.getChannelId(), Priority.NORMAL);
		}

		List<ChannelNode> children = node.getChildren();
		if (AppUtils.hasElements(children)) {
			for (ChannelNode n : children) {
				syncNode(n);
			}
		}
	}

	/**
	 * Save results of synchronization into the local database.
	 *
	 * @param id
	 * @param channelData
	 * @param childChannels
	 * @param handler
	 * @param now
	 */
	protected boolean storeSyncResult(ChannelId id, ChannelData channelData, List<ChannelData> childChannels, ChannelResponseParser handler, long now) {

		// All writes below share one transaction; endTransaction in finally commits only if
		// markTransactionSuccessful was reached.
		database.beginTransaction();
		final MediaCacheManager downloader = Zenveria.getInstance().getDownloader();
		try {

			Set<String> visibleSlugs = new HashSet<String>();
			for (AbstractElement abstractItem : handler.getElements()) {

				// reset the media entry when the content type of an item changed
				if (abstractItem instanceof Document || abstractItem instanceof Episode) {
					// A failure while loading or comparing the stored item is logged and does not
					// stop the store.
					try {
						AbstractItem item = downloader.loadItem(ItemId.ofSlugs(abstractItem.slug, abstractItem.contentSource, abstractItem.getAppContext()));
						String newContentType = abstractItem.getContentType();
						// When a Document or Episode has a different content type from the stored
						// item, its media entry is reset and its download status goes back to
						// UNKNOWN.
						if (!AppUtils.isEqual(item.getContentType(), newContentType)) {
							MediaEntry mediaEntry = downloader.findEntry(item.getItemId());
							if (mediaEntry != null) {
								mediaEntry.reset();
								mediaEntry.setDownloadStatus(DownloadStatus.UNKNOWN);
							}
						}
					} catch (Exception e) {
						log.logError(e);
					}
				}

				abstractItem.persist();
				visibleSlugs.add(abstractItem.slug);
			}

			database.saveModel(channelData);
			for (ChannelData data : childChannels) {
				// Child channels are written only when they have a sync time.
				if (data.hasSyncTime()) {
					database.saveModel(data);
				}
			}

			for (DocumentFormat format : handler.getFormats()) {
				format.save();
			}
			MediaMode.saveAll(handler.getMediaItems());
			for (SupportingItem supportingItem : handler.getSupportingItems()) {
				supportingItem.save();
			}

			String contentSourceSlug = id.getContentSourceSlug();
			String channelSlug = id.getChannelSlug();
			String user = id.getUser();

			// keep the player's current episode of this channel visible
			PlayerManagerService player = Zenveria.getOrStartPlayerService(false);
			// The episode is kept only when its parent slug, content source and user all match
			// this channel's id; a null player service keeps nothing extra.
			if (player != null) {
				Episode e = player.getEpisode();
				if (e != null && channelSlug.equals(e.parentSlug) && contentSourceSlug.equals(e.contentSource) && user.equals(e.getAppContext()))
					visibleSlugs.add(e.slug);
			}

			// visibleSlugs holds every slug in this response plus any kept episode, and is passed
			// with the channel's context to eraseEntries.
			database.eraseEntries(ContextId.of(contentSourceSlug, user), channelSlug, visibleSlugs, new MediaEntryListener(this));

			database.markTransactionSuccessful();
			return true;
		} catch (RuntimeException e) {
			log.logException(e);
			return false;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Cancel all currently running channel sync operations and clear job queue.
	 */
	public void shutdown() {
		// The flag is set before taking lock, so new requests fail fast. Queued and running tasks
		// are cancelled, the queue and the delayed retry are cleared, the prefetch executor is
		// stopped and stored results are dropped; runningTasks itself is left as it is.
		log.logTrace("Shutting down ChannelSyncManager");
		shutdown = true;
		synchronized (lock) {
			List<ChannelSyncTask> submittedTasks = new ArrayList<ChannelSyncTask>(queuedTasks.size() + runningTasks.size());

			if (queuedTasks.size() > 0) {
				submittedTasks.addAll(queuedTasks.values());
			}
			if (runningTasks.size() > 0) {
				submittedTasks.addAll(runningTasks.values());
			}
			for (ChannelSyncTask task : submittedTasks) {
				task.cancel(true);
			}
			queuedTasks.clear();

			TimerTask task = purgeTask;
			if (task != null)
				task.cancel();
		}
		executor.shutdown();
		clearResults();
	}

	/**
	 * Remove listener from list
	 *
	 * @param listener
	 * @return
	 */
	public boolean removeListener(ChannelSyncListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	/**
	 * @return true if {@link #shutdown()} has been called
	 */
	public boolean isShutdown() {
		return shutdown;
	}

	public ChannelTreeManager getModelProvider() {
		return context.getPlaylistStore();
	}

	/**
	 * @return current count of queued tasks
	 */
	public int getQueuedCount() {
		// Read without lock, so the value may be stale.
		return queuedTasks.size();
	}

	/**
	 * @return count of completed tasks
	 */
	public int getSyncCount() {
		return syncCount.get();
	}
}
