/*
 * Shows one image item full-screen with pinch zoom and a watermark, and lets the user page to
 * sibling documents. onCreate reads the item id from saved state or the intent and loads the item
 * through the downloader. It then runs setupViews, which creates the zoom view, controller and
 * watermark, before refreshView, which uses those fields. onStart starts a LoadImageTask when no
 * bitmap is held and registers for download events, so a completed download of the same item
 * starts loading again; onStop unregisters and cancels the task. Paging queries the database for a
 * sibling: an image is reloaded in place, any other type is handed to the downloader and this
 * activity finishes.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.media.ImageZoomView;
import com.zenveria.android.media.PageTurner;
import com.zenveria.android.media.TouchZoomListener;
import com.zenveria.android.media.VisibleRectListener;
import com.zenveria.android.media.ZoomController;
import com.zenveria.android.media.ZoomListener;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.WatermarkController;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;
import com.squareup.otto.Subscribe;

import net.sqlcipher.Cursor;

public class ImageViewActivity extends BasePlayerActivity implements PageTurner {

	static final Logger logger = Logger.createNamed(ImageViewActivity.class.getSimpleName());

	protected ItemId itemId;

	private LoadImageTask imageLoadTask;

	private Bitmap image;

	private String displayName;

	// The on-screen image
	private ImageZoomView imageView;

	// The observable object which stores the state of the current view
	private ZoomController zoomState;

	// The pinch zoom listener for this activity
	private ZoomListener touchListener;

	protected final MediaCacheManager downloader = zenveriaEvents.getDownloader();

	final DrawableManager analytics = Zenveria.getViewController();

	// The listener to use for updating the activity with the amount of the image on the screen

	private final VisibleRectListener imageListener = new ImageRectListener(this);

	WatermarkController watermarkView;

	AbstractItem item;

	/**
	 * Stores the bitmap even when it is null, but only a non-null bitmap is pushed to the view;
	 * otherwise the view keeps what it already showed, such as the placeholder set in setupViews.
	 */
	void showBitmap(Bitmap bitmap) {
		this.image = bitmap;
		if (image != null) {
			this.imageView.setImage(image);
		}
	}

	/**
	 * Switches this activity to another item without recreating it, so it relies on setupViews
	 * having already run. A missing item is rethrown unchecked; otherwise the view is reset and a
	 * new load task is started.
	 */
	private void loadItem(ItemId itemId) {
		this.itemId = itemId;
		try {
			item = downloader.loadItem(itemId);
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
		refreshView();
		startLoading();
	}

	/**
	 * The id travels as a Parcelable extra under "itemId", the same key that onCreate and
	 * onSaveInstanceState use.
	 */
	public static Intent createIntent(Context context, ItemId itemId) {
		return new Intent(context, ImageViewActivity.class).putExtra("itemId", (Parcelable) itemId);
	}

	/**
	 * Only leaf items are cast to Document; for anything else nothing happens. Only the first row
	 * of the sibling query is used. The cursor is closed in finally even when Document.fromCursor
	 * or openItem throws.
	 */
	private void queryDocument(boolean previous) {
		if (item != null && item.isLeaf()) {
			Document document = (Document) item;
			Cursor cursor = Zenveria.getDatabase().queryDocumentSibling(document, previous);
			try {
				if (cursor.moveToFirst()) {
					final Document nextDocument = Document.fromCursor(cursor);
					openItem(nextDocument.getItemId(), nextDocument.getDocumentType() == DocumentType.IMAGE);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	private void setupViews() {
		final String ownerName = itemId.getUser();
		// A missing owner or a system account gets the fixed name "Default". Any other owner's
		// display name is looked up through the item's content source.
		if (ownerName == null || UserName.isSystemAccount(ownerName)) {
			displayName = "Default";
		} else {
			displayName = Zenveria.getContentSources().findShow(itemId.getContentSourceSlug()).findUser(ownerName)
					.getDisplayName();
		}
		imageView = (ImageZoomView) findViewById(R.id.web_image_view);
		Zenveria.getViewController().setPrefix("imageview");
		imageView.setImageResource(R.drawable.defaultthumb_large);
		zoomState = new ZoomController();
		// The touch listener and the image view share one ZoomController: the listener writes its
		// state and the view reads it through getView.
		touchListener = new TouchZoomListener(getApplicationContext(), this);
		touchListener.setController(zoomState);

		imageView.setZoomState(zoomState.getView());
		imageView.setTheOnTouchListener(touchListener);
		imageView.setListener(imageListener);
		// setScale reads the view's aspect quotient, so it runs only after the zoom state has
		// been attached to the view.
		zoomState.setScale(imageView.getAspectQuotient());

		// The watermark is drawn into its own FrameLayout container, separate from the zoom view.
		watermarkView = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));
	}

	/**
	 * Zoom is reset before the held bitmap is shown, so an image reached by paging never inherits
	 * the previous image's pan or scale.
	 */
	private void refreshView() {
		imageView.refreshBitmap();
		resetZoom();
		showBitmap((Bitmap) getLoadedBitmap());
		watermarkView.showForPiece(item, displayName);
	}

	/**
	 * Each call builds a new task and overwrites the field, so onStop can cancel only the most
	 * recent one.
	 */
	private void startLoading() {
		imageLoadTask = new LoadImageTask(this);
		imageLoadTask.execute();
	}

	/**
	 * An x and y of 0.5 with a scale of 1.0 gives the centred, unzoomed view. notifyObservers runs
	 * once, after all three setters, so observers see one consistent change.
	 */
	private void resetZoom() {
		this.zoomState.getView().setX(0.5f);
		this.zoomState.getView().setY(0.5f);
		this.zoomState.getView().setScale(1.0f);
		zoomState.getView().notifyObservers();
	}

	@Override
	public void goToNextPage() {
		queryDocument(true);
	}

	public Object getLoadedBitmap() {
		return getImageBitmap();
	}

	@Override
	public boolean hasNextPage() {
		return true;
	}

	@Override
	public boolean hasPreviousPage() {
		return true;
	}

	/**
	 * When loadBitmap is false, the downloader opens the item elsewhere and this activity closes.
	 */
	protected void openItem(ItemId itemId, boolean loadBitmap) {
		if (loadBitmap) {
			loadItem(itemId);
		} else {
			downloader.openItem(this, itemId);
			finish();
		}
	}

	public Bitmap getImageBitmap() {

		return image;

	}

	@Override
	public void goToPreviousPage() {
		queryDocument(false);
	}

	@Override
	protected void dismissAllDialogs() {
		super.dismissAllDialogs();
		// Dialog 18 may never have been shown. In that case dismissDialog throws
		// IllegalArgumentException, which is swallowed here.
		try {
			// loading dialog
			dismissDialog(18);
		} catch (IllegalArgumentException imageLoadTask) {
			// do nothing
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);

		// On recreation the saved id wins over the intent, because paging may have moved to
		// another item since launch.
		if (savedInstanceState == null) {
			itemId = (ItemId) getIntent().getParcelableExtra("itemId");
		} else {
			itemId = (ItemId) savedInstanceState.getParcelable("itemId");
		}
		try {
			item = downloader.loadItem(itemId);
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
		// A null item ends the activity before any view is set up.
		if (item != null) {
			setupViews();
			refreshView();
		} else {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog d;
		final ImageView imageView;
		final Button cancelButt;
		switch (id) {
		// loading dialog
		case 18:
			// The loading dialog hides its image and cancel button. Back still cancels it through
			// ImageCancelListener, but a touch outside does not.
			d = new Dialog(this);
			d.setContentView(R.layout.loading_media);
			d.setTitle(R.string.loading);
			imageView = (ImageView) d.findViewById(R.id.image);
			imageView.setVisibility(View.GONE);
			cancelButt = (Button) d.findViewById(R.id.cancel);
			cancelButt.setVisibility(View.GONE);
			d.setOnCancelListener(new ImageCancelListener(this));
			d.setCanceledOnTouchOutside(false);
			return d;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Subscribe
	public void onDownloadingEvent(DownloadingEvent downloadingEvent) {
		MediaEntry entry = downloadingEvent.getEntry();
		// Loading restarts only for an event about the item on screen that reports the download as
		// complete; events for other items are ignored.
		if (!AppUtils.isNotEqual(entry.getItemId(), itemId))
			if (entry.isDownloaded())
				startLoading();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the current id lets recreation restore the page reached by paging rather than the
		// one first launched.
		outState.putParcelable("itemId", itemId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A bitmap held across a stop and start is not loaded again.
		if (image == null)
			startLoading();
		watermarkView.resume();
		// Events are received only between onStart and onStop.
		zenveriaEvents.register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		zenveriaEvents.unregister(this);
		watermarkView.stop();
		if (imageLoadTask != null) {
			imageLoadTask.cancel(true);
		}
	}
}
