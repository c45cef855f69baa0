/*
 * Finds and creates media entries, caches images and opens items in the right viewer. Entry
 * lookups go through a static map of entries and a static set of ids with no database row, so all
 * instances share them, and getOrCreateEntry fills both. openItem authenticates, marks the entry
 * requested and publishes a launch event. It then routes by media type to the player, an external
 * app or a viewer activity, posting download tasks in the background when needed. Image writes run
 * on a one-thread executor through StoreBitmapTask and CacheImageTask, which use the lazily built
 * stores returned by getStore.
 */
package com.zenveria.android.downloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenveria.android.AppComponents;
import com.zenveria.android.ContentManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.DirectoryType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.ui.activity.CollectionsImageViewActivity;
import com.zenveria.android.ui.activity.ImageViewActivity;
import com.zenveria.android.ui.activity.InteractiveViewerActivity;
import com.zenveria.android.ui.activity.MmpmViewerActivity;
import com.zenveria.android.ui.activity.UnswipableImageViewActivity;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.FileImageStore;
import com.zenveria.android.utils.ImageStore;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.utils.SecureFileCache;
import com.zenveria.android.video.escomedytv.R;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaCacheManager {

	static final Logger LOG = Logger.createNamed(MediaCacheManager.class
			.getSimpleName());
	/**
	 * Shared by every instance; an entry stays until evictEntry removes its id.
	 */
	private final static Map<ItemId, MediaEntry> entryCache = new ConcurrentHashMap<ItemId, MediaEntry>();
	/**
	 * Ids whose database query returned no entry. Later lookups skip the query until an entry is
	 * created for that id.
	 */
	private final static Set<ItemId> missingIds = Collections
			.newSetFromMap(new ConcurrentHashMap<ItemId, Boolean>());

	private final ContentManager settingsHelper = Zenveria.getContentSources();
	final DrawableManager imageLoader = Zenveria.getViewController();
	/**
	 * A single worker thread, so image-store writes run one at a time in the order they were
	 * queued.
	 */
	private final ExecutorService imageExecutor = Executors
			.newFixedThreadPool(1,
					AppUtils.newNamedThreadFactory("cacheImage"));
	final AppComponents storage;
	final SettingsManager settings;
	private final DatabaseManager database;
	/**
	 * Both stores are built lazily under double-checked locking; volatile makes the fully built
	 * store visible to other threads.
	 */
	private volatile ImageStore mmpmStore;
	private volatile ImageStore imageStore;

	public MediaCacheManager(AppComponents storage, SettingsManager settings,
			DatabaseManager database) {
		this.storage = storage;
		this.settings = settings;
		this.database = database;
	}

	public static MediaEntry findEntry(Asset item) {
		return findEntry(item, false);
	}

	/**
	 * Goes through the app-wide downloader rather than this instance; ItemNotFoundException gives
	 * null.
	 */
	public static MediaEntry findEntry(Asset item, boolean create) {
		MediaEntry entry = null;
		try {
			entry = Zenveria.getInstance().getDownloader()
					.getOrCreateEntry(ItemId.ofElement(item),
							new EntryPathCallable(item), create);
		} catch (ItemNotFoundException ignore) {
		}
		return entry;
	}

	/**
	 * Returns the first of the episode's formats that has the given type, or null.
	 */
	private DocumentFormat findDocumentOfType(String slug, DocumentType type) {
		DocumentFormat docFormat;

		List<DocumentFormat> formats = DocumentFormat.loadForEpisode(slug);
		docFormat = null;
		for (DocumentFormat df : formats) {
			DocumentType docType = df.getDocType();
			if (docType == type) {
				docFormat = df;
				break;
			}
		}
		return docFormat;
	}

	/**
	 * MimeTypeMap maps the extension, so "/files/report.pdf" gives extension "pdf" and then its
	 * registered MIME type; an unknown extension gives null.
	 */
	public static String mimeTypeOf(String path) {
		String mime = null;
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		if (null != ext) {
			MimeTypeMap mimes = MimeTypeMap.getSingleton();
			mime = mimes.getMimeTypeFromExtension(ext);
		}
		return mime;
	}

	private void openInMmpmViewer(BasePlayerActivity parent, Document item) {
		MediaEntry entry = findEntry(item.getItemId());
		// A download is posted in the background when the document has no entry or is not
		// downloaded, but the viewer opens at once either way.
		if (null == entry || !entry.isDownloaded()) {
			Zenveria.postBackground(new DocumentOpenTask(this, item));
		}
		parent.startActivity(MmpmViewerActivity.createIntent(parent, item));
	}

	public static final void evictEntry(String value, String value2,
			String value3, int value4) {
        // The id is built from the second, first and third arguments in that order; only the entry
        // map is cleared.
        ItemId itemId = ItemId.ofSlugs(value2, value, value3);
		entryCache.remove(itemId);
	}

	/**
	 * True for a supported item with no entry, or with an entry in UNKNOWN or ERASED status. Null
	 * or unsupported items give false. Supported items are cast to Asset.
	 */
	public static boolean needsDownload(Piece item) {
		boolean result = false;

		if (null != item && item.isSupportedItemType()) {
			MediaEntry entry = findEntry((Asset) item);
			result = entry == null
					|| entry.hasStatus(MediaEntry.DownloadStatus.UNKNOWN)
					|| entry.hasStatus(MediaEntry.DownloadStatus.ERASED);
		}
		return result;
	}

	private boolean openItem(BasePlayerActivity parent, AbstractItem item,
			DirectoryType dirtype) {
		boolean result = false;

		// Failed authentication returns false before any entry is looked up or created.
		if (!settingsHelper.authenticate(parent.getSupportFragmentManager(),
				ContextId.ofElement(item))) {
			result = false;
		} else {
            ItemId itemId = ItemId.ofItem(item);
			try {
				MediaEntry entry = getOrCreateEntry(itemId, new ItemPathCallable(this,
						item), true);
				if (null != entry) {
					boolean start = false;
					// Only the first open flips the entry to requested and refreshes it. The
					// event's start flag tells listeners whether this call did so.
					if (entry.isRequested()) {
						start = false;
					}
					else {
						entry.setRequested(true);
						entry.refresh();
						start = true;
					}
					storage.publishEvent(new MediaItemLaunchEvent(item, start,
							dirtype == DirectoryType.DOWNLOADER));
				}
			} catch (ItemNotFoundException ex) {
				LOG.logException(ex);
			}
			if (item.isNew()) {
				item.markAsNotNew();
			}

			MediaItemType mediaType = item.getMediaItemType();
			// Containers are passed to the player activity only for audio or video and return
			// false otherwise. Leaves are cast to Document.
			if (item.isContainer()) {
				if (mediaType == MediaItemType.AUDIO
						|| mediaType == MediaItemType.VIDEO) {
					parent.onEpisodeChanged((Episode) item);
					result = true;
				}
			} else if (item.isLeaf()) {
                Document leaf = (Document) item;
				switch (mediaType) {
				case YOUTUBE:
					this.pausePlayer();
					IntentUtils.openYoutube(parent, item.getUrl(true));
					result = true;
					break;
				case WWW:
					Uri uri_url = Uri.parse(item.getUrl(true));
					result = IntentUtils.openUri(parent, uri_url);
					break;
				default:
					if (!mediaType.isSupported()) {
						Toast.makeText(parent, R.string.cant_open_type,
								Toast.LENGTH_LONG).show();
					} else if (!item.canDownloadAsset()) {
						Toast.makeText(parent, R.string.cant_open_permission,
								Toast.LENGTH_LONG).show();
					} else {
						switch (mediaType) {
						case INTERACTIVE:
							// Interactive content needs API level 15 or higher; below that a toast
							// is shown and the result stays false.
							if (Build.VERSION.SDK_INT >= 15) {
								parent.startActivity(InteractiveViewerActivity
										.createIntent(parent, leaf,
		                                        dirtype != DirectoryType.UNSWIPABLE));
								result = true;
							} else {
								Toast.makeText(parent, R.string.cant_open_interactive,
										Toast.LENGTH_LONG).show();
							}
							break;
						case IMAGE:
							if (dirtype == DirectoryType.CHANNEL) {
								parent.startActivity(ImageViewActivity.createIntent(
										parent, ItemId.ofItem(item)));
							} else if (dirtype == DirectoryType.COLLECTION) {
								parent.startActivity(CollectionsImageViewActivity
										.createIntent(parent, ItemId.ofItem(item)));
							} else if ((dirtype == DirectoryType.DOWNLOADER)
									|| (dirtype == DirectoryType.UNSWIPABLE)) {
								parent.startActivity(UnswipableImageViewActivity
										.createIntent(parent, ItemId.ofItem(item)));
							}
							// IMAGE returns true even when dirtype is none of the four listed, in
							// which case no activity starts.
							result = true;
							break;
						case PDF:
						case MSWORD:
						case MSPOWERPOINT:
							this.openInMmpmViewer(parent, leaf);
							result = true;
							break;
						case MSEXCEL:
							// For Excel, selectDocument picks the format. MMPM opens the in-app
							// viewer and any other format opens the file externally or starts its
							// download. No format leaves the result false.
							DocumentFormat doc = selectDocument(leaf);
							if (null != doc) {
								switch (doc.getDocType()) {
								case MMPM:
									this.openInMmpmViewer(parent, leaf);
									break;
								default:
									this.openDocument(parent, leaf);
									break;
								}
								result = true;
							}
							break;
						default:
							break;
						}
					}
					break;
				}
			}
		}

		return result;
	}

	private ImageStore getMmpmStore() {
		if (null == mmpmStore) {
			synchronized (this) {
				if (null == mmpmStore) {
					// The secure cache lives in an "mmpm" folder under the download directory and
					// reads through the storage's media loader.
					File homeDir = storage.getDownloadDir();
					File mmpmDir = new File(homeDir, "mmpm");
					mmpmStore = new SecureFileCache(mmpmDir,
							storage.getMediaLoader());
				}
			}
		}
		return mmpmStore;
	}

	private void openDocument(BasePlayerActivity parent, Document item) {
		MediaEntry entry = null;
		try {
			// A missing item is wrapped in a RuntimeException, so this path throws instead of
			// returning.
			entry = getOrCreateEntry(item, false);
		} catch (ItemNotFoundException ex) {
			throw new RuntimeException(ex);
		}
		if (null != entry && entry.isDownloaded()) {
			EntryCache store = storage.getMediaStore(entry.getStoreType());
			try {
				CachedEntry cEntry = store.openEntry(entry);
				if (null != cEntry) {
					File file = cEntry.getFile();
					// The MIME type comes from the downloaded file's extension and may be null.
					String mimeType = mimeTypeOf(file.getAbsolutePath());
					Uri uri = Uri.fromFile(file);
					IntentUtils.openUriWithType(parent, uri, mimeType);
				}
			} catch (MissingFileException ex) {
				Toast.makeText(parent, "Media is not available",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			this.startDownload(parent, item, true);
		}
	}

	/**
	 * True only when an entry exists and hasStatus is false for each of UNKNOWN, ERASED,
	 * SUCCEEDED, REQUESTING and LOADING. A null item gives false.
	 */
	public static boolean isAvailableOffline(Piece item) {
		boolean result = false;

		if (null != item) {
			MediaEntry entry = findEntry((Asset) item);
			result = entry != null
					&& !entry.hasStatus(MediaEntry.DownloadStatus.UNKNOWN)
					&& !entry.hasStatus(MediaEntry.DownloadStatus.ERASED)
					&& !entry.hasStatus(MediaEntry.DownloadStatus.SUCCEEDED)
					&& !entry.hasStatus(MediaEntry.DownloadStatus.REQUESTING)
					&& !entry.hasStatus(MediaEntry.DownloadStatus.LOADING);
		}
		return result;
	}

	private ImageStore getImageStore() {
		if (null == imageStore) {
			synchronized (this) {
				if (null == imageStore) {
					File homeDir = storage.getDownloadDir();
					// This uses the same "mmpm" folder as the secure store, but through
					// FileImageStore.
					File mmpmDir = new File(homeDir, "mmpm");
					imageStore = new FileImageStore(mmpmDir);
				}
			}
		}
        return imageStore;
    }

	public static boolean isServiceDownloading(Piece item) {
		boolean result = DownloadService.isDownloading(item.getItemId());

		return result;
	}

	private void pausePlayer() {
		final PlayerManagerService player = Zenveria.getOrStartPlayerService(
				false);
		// Pauses only when a player service is returned and it reports playing.
		if (null != player && player.isPlaying()) {
			player.schedulePause();
		}
	}

	public MediaStoreType resolveStoreType(ItemId itemId, DocumentType type,
			String path) {
		MediaStoreType storeType;

		// MMPM-compatible and image documents go to the plain store when the loaded item allows
		// plain storage. Every other type, and an item that cannot be loaded, goes to the secure
		// store.
		if (type.isMmpmCompatible() || (type == DocumentType.IMAGE)) {
			try {
				AbstractItem item = loadItem(itemId);
				if (item.isPlainStorable()) {
					storeType = MediaStoreType.PLAIN_STORE;
				} else {
					storeType = MediaStoreType.SECURE_STORE;
				}
			} catch (ItemNotFoundException ignore) {
				LOG.logException(ignore);
				storeType = MediaStoreType.SECURE_STORE;
			}
		} else {
			storeType = MediaStoreType.SECURE_STORE;
		}
		return storeType;
	}

	/**
	 * A lookup that never creates an entry; it returns null when none exists.
	 */
	public MediaEntry findEntry(ItemId itemId) {
		MediaEntry result = null;
		try {
			result = getOrCreateEntry(itemId, null, false);
		} catch (ItemNotFoundException ignore) {
		}
		return result;
	}

	/**
	 * Lookup order is the map, then the database unless the id is marked missing, then creation if
	 * allowed. For example, the first lookup of an id with no row adds it to missingIds. A later
	 * call with create false returns null without querying. A call with create true builds the
	 * entry, caches it and clears the mark.
	 */
	public MediaEntry getOrCreateEntry(ItemId itemId,
			Callable<String> pathCallable, boolean create)
			throws ItemNotFoundException {
		MediaEntry entryResult = entryCache.get(itemId);
		if (null == entryResult) {
			if (!missingIds.contains(itemId)) {
				entryResult = MediaEntry
						.fromItem(Zenveria.getDatabase().queryMediaEntries(itemId),
								pathCallable);
				if (null != entryResult) {
					entryCache.put(itemId, entryResult);
					entryResult.touch();
				} else {
					missingIds.add(itemId);
				}
			}
		} else {
			entryResult.touch();
			entryResult.markUsed();
		}

		if ((null == entryResult) && create) {
			String path;
			try {
				// A null or throwing path callable gives a null path, and creation still goes on.
				path = (null != pathCallable) ? pathCallable.call() : null;
			} catch (Exception ignore) {
				LOG.logException(ignore);
				path = null;
			}

			// This throws ItemNotFoundException out of the method when the item is not in the
			// database.
			AbstractItem dbItem = loadItem(itemId);
			DocumentType type = dbItem.getDocumentType();
			MediaStoreType storeType = resolveStoreType(itemId, type, path);
			// The item type is 2 for containers, 3 for leaves and 0 otherwise.
			int itemType = 0;
			if (dbItem.isContainer()) {
				itemType = 2;
			} else if (dbItem.isLeaf()) {
				itemType = 3;
			}

			entryResult = new MediaEntry(itemId, path, itemType, type,
					storeType);
            entryResult.refresh();

			entryCache.put(itemId, entryResult);

			missingIds.remove(itemId);
		}

		return entryResult;
	}

	public MediaEntry getOrCreateEntry(AbstractItem item, boolean create)
			throws ItemNotFoundException {
		return getOrCreateEntry(ItemId.ofItem(item), new TrackPathCallable(
				this, item), create);
	}

	public DocumentFormat selectDocument(Document item) {
		String slug = item.slug;
		List<DocumentFormat> formats = DocumentFormat.loadForEpisode(slug);
		return selectDocument(item, formats);
	}

	public DocumentFormat selectDocument(Document item, DocumentType type) {
		String slug = item.slug;
		return findDocumentOfType(slug, type);
	}

	/**
	 * Later formats of a type overwrite earlier ones in the map. A plain-storable item gets MMPM
	 * if it is present and allowed, else PDF if downloadable and present, else MMPM. Other items
	 * get MMPM. A null pick falls back to the first listed format: a list holding only an IMAGE
	 * format gives that format. An empty list gives null.
	 */
	public DocumentFormat selectDocument(Document item,
			List<DocumentFormat> formats) {
		DocumentFormat result = null;
		boolean empty = AppUtils.isEmptyCollection(formats);
		if (!empty) {
			Map<DocumentType, DocumentFormat> preferable = AppUtils
					.newEnumMap(DocumentType.class);
			for (DocumentFormat doc : formats) {
				preferable.put(doc.getDocType(), doc);
			}
			DocumentFormat mmpm = preferable.get(DocumentType.MMPM);
			if (item.isPlainStorable()) {
				if (null != mmpm && settings.isMmpmAllowed()) {
					result = mmpm;
				} else {
					DocumentFormat pdf = preferable.get(DocumentType.PDF);
					if (item.canDownloadAsset() && null != pdf) {
						result = pdf;
					} else {
						result = mmpm;
					}
				}
			} else {
				result = mmpm;
			}
			if (null == result) {
				result = formats.get(0);
			}
		}
		return result;
	}

	/**
	 * Returns the first format with the requested type, or null when none matches.
	 */
	public DocumentFormat findDocumentOfType(Document item,
			List<DocumentFormat> formats, DocumentType type) {
		DocumentFormat result = null;

		for (DocumentFormat doc : formats) {
			DocumentType dtype = doc.getDocType();
			if (dtype == type) {
				result = doc;
				break;
			}
		}

		return result;
	}

	public ImageStore getStore(MediaStoreType storeType) {
		ImageStore store;
		// The legacy and plain stores share the file-backed store, the secure type uses the secure
		// cache, and any other value throws.
		switch (storeType) {
		case LEGACY_STORE:
		case PLAIN_STORE:
			store = getImageStore();
			break;
		case SECURE_STORE:
			store = getMmpmStore();
			break;
		default:
			throw new IllegalArgumentException("Unsupported type");
		}
        return store;
    }

	public void cacheImage(MediaStoreType storeType, String key, Bitmap bitmap) {
		// The task is queued, not run here, and it hashes the key itself, so callers pass the raw
		// key.
		imageExecutor.execute(new StoreBitmapTask(this, key, storeType, bitmap));
	}

	public void cacheEntryFile(MediaEntry entry, String path) {
		imageExecutor.execute(new CacheImageTask(this, entry, path));
	}

	public void startDownload(BasePlayerActivity parent, AbstractItem item,
			boolean exactVersion) {

		// Nothing happens unless the item allows asset download.
		if (item.canDownloadAsset()) {

			android.support.v4.app.FragmentManager fragmentManager = parent
					.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction ft = fragmentManager
					.beginTransaction();
			Fragment prev = fragmentManager
					.findFragmentByTag("mediaDownlodingFragment");
			// Any earlier progress dialog under the same tag is removed first, so only one is
			// shown.
			if (prev != null) {
				ft.remove(prev);
			}

            ItemId itemId = ItemId.ofItem(item);
			DownloadProgressFragment dialog = DownloadProgressFragment
					.newInstance(itemId, exactVersion);
			try {
				// commitAllowingStateLoss still throws IllegalStateException in some states; that
				// is logged and the download still starts.
				ft.add(dialog, "mediaDownlodingFragment").commitAllowingStateLoss();
			} catch (IllegalStateException ex) {
				LOG.logException(ex);
			}

			ContextId ctxId = ContextId.ofItem(itemId);
			this.settingsHelper.authenticate(fragmentManager, ctxId);

			// The event and the download submission happen off the calling thread in
			// DownloadStartTask.
			Zenveria.postBackground(new DownloadStartTask(this, item, itemId));
		}
	}

	public boolean openItem(BasePlayerActivity parent, ItemId id) {
		return openItem(parent, id, DirectoryType.CHANNEL);
	}

	public boolean openItem(BasePlayerActivity parent, ItemId id,
			DirectoryType dirtype) {
		boolean result = false;
		try {
			// The item is loaded by id first; a missing item is logged and the method returns
			// false.
			AbstractItem item = loadItem(id);
			result = openItem(parent, item, dirtype);
		} catch (ItemNotFoundException ignore) {
			LOG.logError(ignore);
		}
		return result;
	}

	public boolean openItem(BasePlayerActivity parent, AbstractItem item) {
		return openItem(parent, item, DirectoryType.CHANNEL);
	}

	public <T extends AbstractItem> T loadItem(ItemId itemId)
			throws ItemNotFoundException {
		// T is inferred at the call site without a check, so callers must expect the stored item's
		// real class.
		T requiredItem = database.getRequiredItem(itemId);
		return requiredItem;
	}

	/**
	 * The first of the given formats that has the requested type, or null.
	 */
	public DocumentFormat selectDocument(Document item, List<DocumentFormat> formats, DocumentType type) {
		for (DocumentFormat doc : formats) {
			if (doc.getDocType() == type) {
				return doc;
			}
		}
		return null;
	}
}
