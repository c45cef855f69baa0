/*
 * Shows an interactive document in the inherited viewer fragment after its content context is
 * authenticated. onCreate reads the document and swipe flag from the intent and opens the document
 * at once when authenticate returns true; otherwise waitingForAuth defers opening until a
 * ContextAuthEvent arrives. An AUTHENTICATED event opens the document and any other action
 * finishes the activity. Opening shows a downloaded cache entry directly or starts a download, and
 * a matching download event then loads the entry or finishes on failure. Events are received only
 * between onStart and onStop.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Views;

import com.zenveria.android.ContentManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;
import com.squareup.otto.Subscribe;

public class InteractiveViewerActivity extends BaseInteractiveViewerActivity {

	protected View interactiveView;

	private ItemId itemId;
	private Document document;
	private boolean swipable;
	private boolean waitingForAuth;
	private final ContentManager contentSources = Zenveria.getContentSources();

	@Override
	public void onBackPressed() {

		// goPageBack is called only when canGoBack is true. The activity's own back handling runs
		// only when the viewer can go back but goPageBack returns false; when canGoBack is false,
		// nothing is done.
		if (viewerFragment.canGoBack() && !viewerFragment.goPageBack()) {
			super.onBackPressed();
		}
		Logger.getDefault().logInfo("Back button is disallowed for interactives");
	}

	/**
	 * onCreate reads "swipable" with a default of false, so an intent without it gives a
	 * non-swipable viewer.
	 */
	public static Intent createIntent(Context context, Document item, boolean swipable) {
		return new Intent(context, InteractiveViewerActivity.class).putExtra("document", item).putExtra("swipable",
				swipable);
	}

	private void openDocument(Document document) {
		// A missing or incomplete cache entry starts a download; onDownloadingEvent loads the
		// entry once it is complete.
		MediaEntry entry = MediaCacheManager.findEntry((Asset) document, true);
		if (entry == null || !entry.isDownloaded()) {
			downloader.startDownload(this, document, false);
		} else {
			viewerFragment.load(entry);
		}
	}

	public boolean isSwipable() {
		return swipable;
	}

	@Subscribe
	public void onContextAuth(ContextAuthEvent event) {
		// Events that arrive while nothing is waiting are ignored, so a later authentication
		// change neither opens nor closes the viewer.
		if (waitingForAuth)
			if (event.getAction() == ContextAuthEvent.Action.AUTHENTICATED) {
				waitingForAuth = false;
				openDocument(document);
			} else
			{
				finish();
			}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills interactiveView from the layout, so it must run before that field is used below.
		Views.inject(this);

		Intent startingIntent = getIntent();
		document = startingIntent.getParcelableExtra("document");
		swipable = startingIntent.getBooleanExtra("swipable", false);
		// The id derived here is what onDownloadingEvent matches download entries against.
		itemId = ItemId.ofItem(document);
		viewerFragment.setTitle(document.title);
		if (contentSources.authenticate(getSupportFragmentManager(), ContextId.ofItem(itemId)))
			openDocument(document);
		else
			waitingForAuth = true;
		setTitle(document.title);
		// Low-profile mode dims the system bars while the interactive is on screen.
		int hiddenMode = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		interactiveView.setSystemUiVisibility(hiddenMode);

		// Shows the action bar, so the Done item is reachable while Back is blocked.
		interactiveController.onEnd();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.interactive_viewer, menu);
		return true;
	}

	@Subscribe
	public void onDownloadingEvent(DownloadingEvent downloadingEvent) {
		MediaEntry entry = downloadingEvent.getEntry();
		// Only entries for this document are handled; a FAILED entry ends the activity.
		if (!AppUtils.isNotEqual(entry.getItemId(), itemId)) {
			if (entry.isDownloaded())
				viewerFragment.load(entry);
			else if (entry.hasStatus(MediaEntry.DownloadStatus.FAILED)) {
				// Something bad happened. finish()
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_done:
			// Done is handled by calling onStart on the interactive controller.
			interactiveController.onStart();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		zenveriaEvents.register(this);
	}

	@Override
	protected void onStop() {
		zenveriaEvents.unregister(this);
		super.onStop();
	}
}
