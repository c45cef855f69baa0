/*
 * Keeps a progress indicator showing download and sync progress, and saves the last values in
 * private preferences so restoreProgress can show them at once. Download counts are gathered on a
 * single background executor and applied on the main looper through the handler; sync progress is
 * read directly from the playlist store. Changes below a small threshold are skipped, and download
 * refreshes are limited to one per second.
 */
package com.zenveria.android.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.ChannelTreeManager;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.ui.widget.ProgressIndicatorView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadProgressUpdater {
	private ProgressIndicatorView progressView;
	
	final Zenveria app = Zenveria.getInstance();
	private final SharedPreferences prefs = app.getSharedPreferences("updaterPreferences", Context.MODE_PRIVATE);
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	final Handler handler = new Handler(Looper.getMainLooper());
	
	private float loadProgress;
	private float failedProgress;
	private float syncProgress;
	private long lastUpdateNanos;
	
	/**
	 * Returns count as a share of count plus total, so active 3 and pending 1 give 0.75. Callers
	 * must rule out both being zero.
	 */
	private float ratio(int count, int total) {
		return (float)count / (count + total);
	}
	
	private void saveProgress(float downloaded, float failed) {
		loadProgress = downloaded;
		failedProgress = failed;
		prefs.edit()
		.putFloat("lastDownloadedProgressExtra", downloaded)
		.putFloat("lastFailedProgressExtra", failed)
		.commit();
	}
	
	/**
	 * Changes whose summed absolute difference is at most 0.001 are ignored, so repeated identical
	 * results neither write preferences nor redraw.
	 */
	void applyProgress(Vector2 progress) {
		if (progressView != null && progress != null) {
			float deltaFailed = progress.y - failedProgress;
			float deltaDownloaded = progress.x - loadProgress;
			if (Math.abs(deltaFailed) + Math.abs(deltaDownloaded) > 0.001f) {
				saveProgress(progress.x, progress.y);
				progressView.setLoadProgress(progress.x, progress.y);
			}
		}
	}

	private void refreshSyncProgress() {
		if (progressView != null) {
			ChannelTreeManager treeMgr = app.getPlaylistStore();
			int pending = treeMgr.getPendingCount();
			int active = treeMgr.getActiveCount();
			// With nothing pending and nothing active, sync counts as complete.
			if (pending == 0 && active == 0) {
				progressView.setSyncProgress(1f);
			} else {
				float progress = ratio(active, pending);
				// Sync progress changes smaller than 0.01 are neither shown nor saved.
				if (Math.abs(syncProgress - progress) >= 0.01f) {
					progressView.setSyncProgress(progress);
					syncProgress = progress;
					prefs
					.edit()
					.putFloat("lastSyncExtra", progress)
					.commit();
				}
			}
		}
	}
	
	private void scheduleProgressRefresh() {
		executor.execute(new SyncProgressRunnable(this));
	}
	
	/**
	 * setProgressView must be called first, because progressView is used here without a null
	 * check.
	 */
	public void restoreProgress() {
		progressView.setSyncProgress(prefs.getFloat("lastSyncExtra", 0));
		float downloaded = prefs.getFloat("lastDownloadedProgressExtra", 0);
		float failed = prefs.getFloat("lastFailedProgressExtra", 0);
		progressView.setLoadProgress(downloaded, failed);
		scheduleProgressRefresh();
		refreshSyncProgress();
	}
	
	public void setProgressView(ProgressIndicatorView view) {
		progressView = view;
	}

	@Subscribe
	public void updateDownloadProgress(DownloadingEvent event) {
		if (event.getStatus().isActive()) {
			long now = System.nanoTime();
			// Throttle: at most one refresh per second, measured with System.nanoTime.
			if (now - lastUpdateNanos > 1_000_000_000L) {
				scheduleProgressRefresh();
				lastUpdateNanos = now;
			}
		}
	}
	
	@Subscribe
	public void updateSyncProgress(ChannelSyncResultEvent event) {
		refreshSyncProgress();
	}
}
