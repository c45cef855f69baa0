/*
 * Full-screen viewer that shows one page image at a time for a document's media entry, with zoom,
 * a page strip and a watermark. Page changes go through pageState, whose listener is attached in
 * onCreate. showCurrentPage then takes the page from bitmapCache or starts a PageLoadTask on the
 * one-thread imageExecutor. loadPageBitmap fetches a page from the downloader's store, the media
 * entry cache or the network, in that order, and showBitmap puts it into the animator's current
 * view while caching the page it replaces and queueing its neighbours. onDestroy cancels the
 * pending load and shuts down both executors, so no queued decode outlives the activity.
 */
package com.zenveria.android.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import butterknife.Views;

import com.zenveria.android.ContentManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.Page;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.media.ImageZoomView;
import com.zenveria.android.media.PageTurner;
import com.zenveria.android.media.TouchZoomListener;
import com.zenveria.android.media.VisibleRectListener;
import com.zenveria.android.media.ViewTransform;
import com.zenveria.android.media.ZoomController;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.WatermarkController;
import com.zenveria.android.ui.adapter.FixedFactoryAdapter;
import com.zenveria.android.ui.dialog.ProgressDialogFragment;
import com.zenveria.android.ui.fragment.PageNumberFragment;
import com.zenveria.android.ui.widget.HorizontalListView;
import com.zenveria.android.ui.widget.PageNavigator;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.AsyncCache;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.utils.MainThreadExecutor;
import com.zenveria.android.utils.MediaEntryKey;
import com.zenveria.android.utils.Md5Utils;
import com.zenveria.android.video.escomedytv.R;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MmpmViewerActivity extends BasePlayerActivity implements PageTurner, ProgressDialogFragment.Listener {

   static final Logger log = Logger.createNamed(MmpmViewerActivity.class.getSimpleName());

   /**
    * Builds the launch intent. onCreate reads the document back from the same EXTRA_DOCUMENT key
    * and casts it, so the extra must be a Document.
    */
   public static Intent createIntent(final Context context, final Document document) {
      return new Intent(context, MmpmViewerActivity.class).putExtra(EXTRA_DOCUMENT, document);
   }

   protected static final String EXTRA_DOCUMENT = "document";

   /**
    * Keys for the page index and media entry that onSaveInstanceState writes and onCreate reads
    * back.
    */
   private static final String EXTRA_INDEX = "pageIndex";
   private static final String EXTRA_MEDIA_ENTRY = "mediaEntryExtra";

   private final ContentManager pathResolver = Zenveria.getContentSources();
   final MediaCacheManager downloader = Zenveria.getInstance().getDownloader();
   final DrawableManager tracker = Zenveria.getViewController();

   private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
   /**
    * Keyed page bitmap loader built on the single-thread executor and handed the main-thread
    * executor. That worker executor is shut down in onDestroy.
    */
   final AsyncCache<MediaEntryKey, Bitmap> pageImageCache = new PageBitmapLoader(this, singleThreadExecutor, MainThreadExecutor
         .getInstance());

   List<String> pagePaths = Collections.emptyList();
   final PageCounter pageState = new PageCounter();

   /**
    * Has only one worker thread, so page loads and neighbour prefetches run one after another in
    * the order queued, and a page load may wait behind prefetches.
    */
   private final ExecutorService imageExecutor = Executors.newFixedThreadPool(1, AppUtils.newNamedThreadFactory("mmpmImageLoader"));
   /**
    * 1024 * 1024 * 128 = 134,217,728, the limit passed to the page bitmap cache.
    */
   int cacheSize = 1024 * 1024 * 128; // 128 megs
   /**
    * Holds decoded pages keyed by page index. showBitmap fills it, and showCurrentPage and
    * prefetchPage read from it.
    */
   final LruCache<Integer, Bitmap> bitmapCache = new PageBitmapCache(this, cacheSize);

   private final AsyncCache<ItemId, List<Page>> childrenCache =
         new PageContentLoader(this, Zenveria.getIoExecutor(), MainThreadExecutor.getInstance());

   private final VisibleRectListener zoomListener = new ViewportListener(this);

   private Document document;
   MediaEntry mediaEntry;
   ItemId itemId;
   /**
    * Index of the page held in currentBitmap, used as its cache key when showBitmap replaces it.
    */
   int currentPageIndex;
	private Bitmap currentBitmap;
   ViewAnimator animator;

   protected ImageZoomView imageView;
   protected ImageZoomView secondImageView;

   WatermarkController watermarkView;
   private String watermarkName;
   
   HorizontalListView pagesListView;
   FixedFactoryAdapter<String> thumbnailAdapter;
   private TouchZoomListener touchListener;
   private ZoomController zoomController;
   int thumbSize;
   int pageSize;

   private PageNavigator navigator;
   boolean secondImageViewShown;
	private PageLoadTask pageLoadTask;

   /**
    * The order matters. views are injected before setupViewer uses imageView, and
    * mediaEntry must be set before getItemId. The page listener is attached before any setPage
    * call.
    */
   @Override protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.mmpm_view);

      Views.inject(this);

      final Intent intent = getIntent();
      document = (Document) intent.getParcelableExtra(EXTRA_DOCUMENT);

      pageState.setListener(new MmpmPageChangeHandler(this));

      // A restored activity reuses the saved entry instead of looking it up again from the
      // document.
      if (savedInstanceState != null) {
         mediaEntry = (MediaEntry) savedInstanceState.getSerializable(EXTRA_MEDIA_ENTRY);
      } else {
         mediaEntry = MediaCacheManager.findEntry((Asset) document, true);
      }

      thumbSize = getResources().getDimensionPixelSize(R.dimen.mmpm_page_thumb_size);
      // mediaEntry must be non-null here, whether it was restored or found above.
      itemId = mediaEntry.getItemId();
      final String appContextSlug = document.getAppContext();
		// The watermark names the owning user only for a non-null, non-system app context.
		// Otherwise it shows the fixed text Default.
		if (appContextSlug != null && !UserName.isSystemAccount(appContextSlug)) {
         watermarkName = pathResolver.findShow(document.contentSource).findUser(appContextSlug).getDisplayName();
      } else {
         watermarkName = "Default";
      }

      setupActionBar(document.title);
      setupViewer();

      // A restore jumps to the saved page through pageState, so the page listener reacts. A fresh
      // start shows the current page directly.
      if (savedInstanceState != null) {
         pageState.setPage(savedInstanceState.getInt(EXTRA_INDEX));
      } else {
         showCurrentPage();
      }
   }

   @Override protected void onStart() {
      super.onStart();
      watermarkView.resume();
   }

   @Override protected void onStop() {
      super.onStop();
      watermarkView.stop();
   }
   
   /**
    * Cancelling the progress dialog closes the whole viewer.
    */
   @Override public void onDialogCancel(final ProgressDialogFragment dialog) {
      finish();
   }

   @Override protected void dismissAllDialogs() {
      super.dismissAllDialogs();
      dismissLoadingDialog2();
   }

   /**
    * dismissAllowingStateLoss lets this run even after the state has been saved. Nothing happens
    * when no loadingDialog fragment is attached.
    */
   private void dismissLoadingDialog2() {
      final ProgressDialogFragment progress = (ProgressDialogFragment) FragmentUtils.findFragmentByTag(this, "loadingDialog");
		if (progress != null) progress.dismissAllowingStateLoss();
   }

   private void setupActionBar(final String subject) {
      final ActionBar ab = getActionBar();
      ab.setDisplayShowHomeEnabled(false);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setTitle(subject);
   }

   @Override public boolean onCreateOptionsMenu(final Menu menu) {
      // 17 serves as both the group id and the item id. onOptionsItemSelected matches the same
      // value to start sharing.
      menu.add(17, 17, Menu.NONE, R.string.share).setIcon(R.drawable.ic_action_share).setShowAsAction(
                                                                                                        MenuItem.SHOW_AS_ACTION_ALWAYS);

      return true;
   }

   @Override public boolean onPrepareOptionsMenu(final Menu menu) {
      return true;
   }

   /**
    * Both handled cases still fall through to super, and its result is what gets returned.
    */
   @Override public boolean onOptionsItemSelected(final MenuItem item) {
      final int id = item.getItemId();
      if (id == android.R.id.home) {
         finish();
      } else if (id == 17) {
         // share
			AppUtils.shareByEmail(this, document);
      }
      return super.onOptionsItemSelected(item);
   }

   @Override protected void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(EXTRA_INDEX, pageState.getPage());
      outState.putSerializable(EXTRA_MEDIA_ENTRY, mediaEntry);
   }

   /**
    * Looks in three places. First it tries the downloader's decoded-bitmap store. Next it tries
    * the media entry cache file named "/" plus the MD5 hex of the key's image. Last it tries the
    * network, writing into that cache file and reading it back. The file is decoded sampled to the
    * key's width and height, and a non-null result is stored back in the downloader's store so the
    * next call hits the first step. Throws IOException when the file is still missing after the
    * download, and may return null when decoding yields nothing.
    */
   private Bitmap loadPageBitmap(final MediaEntryKey key) throws IOException {
		final int w = key.getWidth();
      final int h = key.getHeight();

      final MediaEntry entry = key.getEntry();
      final MediaStoreType storeType = entry.getStoreType();
      final String tag = Md5Utils.md5Hex(key.getImage());

      Bitmap bm = downloader.getStore(storeType).loadOriginalBitmap(tag, true);

		if (bm == null) { // page is not in the cache
         final EntryCache cache = zenveriaEvents.getMediaStore(storeType);
         final String fileName = "/" + tag;

         CachedEntry e = cache.getEntry(entry, fileName);
         if (e == null) { // page file is not yet downloaded
            Zenveria.getConnectionHelper().downloadToStream(key.getImage(), cache.openOutput(entry, fileName, false));
				e = cache.getEntry(entry, fileName);
         }

         if (e != null) {
            bm = DrawableManager.decodeSampled(e, w, h, 2);
			} else {
            throw new IOException("Can't load page image");
         }

			if (bm != null) {
            downloader.cacheImage(storeType, key.getImage(), bm);
         }
      }
      return bm;
   }

	/**
	 * Only a non-null bitmap changes the bookkeeping. The page on screen goes into bitmapCache
	 * under its old index, the neighbours of the now current page are queued, and the new bitmap
	 * becomes current. For example, moving from page 3 to page 4 caches page 3 under key 3, so of
	 * pages 5 and 3 only page 5 is queued. A null bitmap is still passed to the view.
	 */
	void showBitmap(final Bitmap bitmap) {
		if (bitmap != null) {
         if (currentBitmap != null) {
				bitmapCache.put(currentPageIndex, currentBitmap);
         }

         prefetchAdjacentPages();
			currentBitmap = bitmap;
         currentPageIndex = pageState.getPage();
      }

		currentImageView().setImage(bitmap);
   }

	/**
	 * Makes the view share zoomController's transform along with the single touch listener and
	 * viewport listener, then sets the controller's scale from this view's aspect quotient.
	 */
	void setupZoomView(final ImageZoomView imageZoom) {
      imageZoom.setZoomState(zoomController.getView());
      imageZoom.refreshBitmap();
      imageZoom.setTheOnTouchListener(touchListener);
      imageZoom.setListener(zoomListener);
      zoomController.setScale(imageZoom.getAspectQuotient());
   }

   /**
    * Indexes below zero are ignored, and a page already in bitmapCache is not queued again.
    */
   private void prefetchPage(final int index) {
      if (index < 0) return;
      if (bitmapCache.get(index) == null) {
         imageExecutor.execute(new ThumbnailCacheRunnable(this, index));
      }
   }

   /**
    * Returns whichever of the two zoom views the animator is currently showing.
    */
   private ImageZoomView currentImageView() {
		return (ImageZoomView) animator.getCurrentView();
   }

	/**
	 * Requests the page at up to 2048 by 2048 pixels. Returns null when the index is past the end
	 * of pagePaths, and also when loading throws or runs out of memory (after logging the error),
	 * so callers must handle null.
	 */
	Bitmap decodePage(final int index) {
		Bitmap bitmap = null;
		try {
			if (index < pagePaths.size()) {
				final String path = pagePaths.get(index);
				bitmap = loadPageBitmap(new MediaEntryKey(mediaEntry, path, 2048, 2048));
			}
		} catch (final Exception e) {
			log.logError(e);
		} catch (final OutOfMemoryError e) {
			log.logError(e);
		}
		return bitmap;
	}

	@Override public boolean hasNextPage() {
		// With 5 pages, page 3 has a next page and page 4 does not, since 4 < 4 is false.
		return AppUtils.hasElements(pagePaths) && pageState.getPage() < pagePaths.size() - 1;
	}

	@Override public boolean hasPreviousPage() {
		return AppUtils.hasElements(pagePaths) && pageState.getPage() > 0;
	}

	@Override public void goToNextPage() {
		pageState.nextPage();
	}

	@Override public void goToPreviousPage() {
		pageState.previousPage();
	}

   /**
    * TRIM_MEMORY_MODERATE and above drops every cached page. From TRIM_MEMORY_BACKGROUND up to
    * that level, the cache is cut to half its current size.
    */
   @Override public void onTrimMemory(final int level) {
      super.onTrimMemory(level);
      if (level >= TRIM_MEMORY_MODERATE) {
         bitmapCache.evictAll();
      } else if (level >= TRIM_MEMORY_BACKGROUND) {
         bitmapCache.trimToSize(bitmapCache.size() / 2);
      }
   }

   /**
    * Runs a PageViewTimerTask for page i after 100 ms, passing the page count as it stands now.
    */
   void schedulePageDecode(final int i) {
		final int pageCount = pagePaths.size();
		Zenveria.gcTimerSecondary.schedule(new PageViewTimerTask(this, i, pageCount), 100L);
   }

   private void setupViewer() {
      animator = (ViewAnimator) findViewById(R.id.animator);
      animator.setInAnimation(this, R.anim.in_right_to_left);
      animator.setOutAnimation(this, R.anim.out_right_to_left);

      tracker.setPrefix("imageview");

      zoomController = new ZoomController(2.0f, 50f, 1.0f);
      touchListener = new TouchZoomListener(getApplicationContext(), this);
      touchListener.setController(zoomController);
      setupZoomView(imageView);

      // Starts with the first view marked as shown and the zoom centred at scale 1.
      secondImageViewShown = false;
      resetZoom();

      navigator = (PageNavigator) findViewById(R.id.navigator);
      pagesListView = (HorizontalListView) findViewById(R.id.pagesListView);

      final Animation controllerInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);

		// The page number fragment must be in the mmpm_view layout, or the next line throws.
		final PageNumberFragment fragment = (PageNumberFragment) getFragmentManager().findFragmentById(R.id.mmpm_pagenumberfragment);
		fragment.setCurrentPage(pageState.getPage());
      navigator.addListener(new ControlsVisibilityListener(this, controllerInAnimation));
      watermarkView = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));
      pagesListView.setOnItemClickListener(new PageItemClickListener(this));
   }

	/**
	 * shutdownNow drops queued prefetches and attempts to stop running ones on both executors.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		cancelPageLoad();
		imageExecutor.shutdownNow();
		singleThreadExecutor.shutdownNow();
	}

	/**
	 * Unless reset is set, the database is tried first. When that list has no elements, the result
	 * comes from childrenCache through awaitResult, and any failure there is rethrown as an
	 * IOException.
	 */
	public List<Page> loadChildren(final ItemId id, final boolean reset) throws IOException {
		AppUtils.doNothing();

		List<Page> list = null;
		if (!reset) {
			list = Zenveria.getDatabase().queryPages(id);
		}

		if (!AppUtils.hasElements(list)) {
			try {
				list = (List<Page>) childrenCache.peek(id).awaitResult().orThrow();
			} catch (final Exception e) {
				throw AppUtils.toIOException(e);
			}
		}
		return list;
	}

   public void setPage(final int id) {
      pageState.setPage(id);
   }

	@Override public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			watermarkView.showForPiece(document, watermarkName);
		}
	}

	/**
	 * Hides the page strip when there are no page paths. Otherwise it creates the strip's adapter
	 * once and shows the strip only while the navigator's controls are visible.
	 */
	final void refreshThumbnails() {
		if (AppUtils.isEmptyCollection(pagePaths)) {
			pagesListView.setVisibility(View.GONE);
			return;
		}

      if (thumbnailAdapter == null) {
			thumbnailAdapter = new PageListAdapter(this, new PageThumbAdapter(this), getLayoutInflater());
			pagesListView.setAdapter(thumbnailAdapter);
		}
      if (navigator.getState() == PageNavigator.State.CONTROLLER_VISIBLE) {
			pagesListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A cached page is shown at once. Otherwise any running load is cancelled, a new PageLoadTask
	 * for the current page is queued on imageExecutor, and a visible thumbnail strip is refreshed.
	 */
	final void showCurrentPage() {
		final Bitmap bitmap = bitmapCache.get(pageState.getPage());
		if (bitmap != null) {
			showBitmap(bitmap);
			refreshThumbnails();
		} else {
			cancelPageLoad();
			pageLoadTask = new PageLoadTask(this, pageState.getPage());
			pageLoadTask.executeOnExecutor(imageExecutor);
			if (thumbnailAdapter != null && pagesListView.getVisibility() == View.VISIBLE) {
				thumbnailAdapter.notifyDataSetChanged();
			}
		}
	}

	private void prefetchAdjacentPages() {
		prefetchPage(pageState.getPage() + 1);
		prefetchPage(pageState.getPage() - 1);
	}

	/**
	 * cancel(true) allows a running load to be interrupted.
	 */
	final void cancelPageLoad() {
		if (pageLoadTask != null) {
			pageLoadTask.cancel(true);
		}
	}

   /**
    * Centres the view at (0.5, 0.5) with scale 1.0, notifies the transform's observers, then
    * updates the controller.
    */
   final void resetZoom() {
      final ViewTransform state = zoomController.getView();
      state.setX(0.5f);
      state.setY(0.5f);
      state.setScale(1.0f);
      state.notifyObservers();
      zoomController.update(null, null);
   }
}
