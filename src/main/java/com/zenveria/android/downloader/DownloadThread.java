/*
 * Downloads one cached media entry on a background thread, choosing in run among a resumable
 * single-file transfer, an HLS playlist walk and a page-by-page document fetch. Each network step
 * runs in up to three attempts, and backOff sleeps between them or rethrows. The volatile
 * cancelled flag is set by updateStatus and polled by checkCancelled between steps, which also
 * aborts when the download service disallows the network. Progress is reported through Range
 * trackers and DownloadingEvent publications, and the finally block of run maps the outcome to the
 * entry's last status.
 */
package com.zenveria.android.downloader;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.channelcache.UnauthorizedException;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.Page;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.errors.HttpStatusException;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaUrl;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.net.TimedValue;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.utils.Md5Utils;
import com.zenveria.android.utils.io.CancellableInputStream;
import com.zenveria.android.utils.io.CountingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Background task with code to download media files.
 * Downloads a single media entry: a plain file, an HLS stream or the pages of an MMPM document.
 * Each request is tried up to three times.
 */
public class DownloadThread
		implements Runnable {

	private static final Logger LOG = Logger.createNamed(DownloadThread.class.getSimpleName());

	/**
	 * Collaborators are fetched once from the application singleton. Field initializers run before
	 * the constructor body, so cacheManager is ready when the constructor calls findEntry.
	 */
	private final Zenveria zenveria = Zenveria.getInstance();
	private final ContentStore contentStore = zenveria.getMediaLoader();
	private final NetworkManager networkManager = Zenveria.getConnectionHelper();
	private final MediaCacheManager cacheManager = zenveria.getDownloader();

	/**
	 * Set once in the constructor from the cache manager. Every download path reads and updates
	 * its status, size and downloaded count.
	 */
	private final MediaEntry entry;
	/**
	 * Assigned at the start of run and null before that; checkCancelled only consults it when
	 * non-null.
	 */
	private DownloadService service;

	/**
	 * The title of the loaded item, or an empty string when the constructor could not find the
	 * item.
	 */
	public final String title;

	/**
	 * Reused across openConnection calls, which disconnect any previous connection before opening
	 * a new one.
	 */
	private HttpURLConnection connection;
	private URL url;
	// HTTP status code
	private int responseCode;

	/**
	 * Set by openConnection when getContentInfo returns a URL different from the stored one.
	 * downloadEntry reads it and clears it when checking whether partial data still fits.
	 */
	private boolean titleChanged;

	/**
	 * Once true, openConnection stops sending a Range header. It is set after a 416 or 505
	 * response and by fetchServerLength, and nothing in this class sets it back to false.
	 */
	private boolean skipRange;

	/**
	 * Marks the entry as failed and publishes the failure.
	 *
	 * @param failStatus of the failure cause.
	 */
	private void fail(final MediaEntry.FailStatus failStatus) {
		entry.setStatus(MediaEntry.DownloadStatus.FAILED, failStatus);
		zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.Status.FAILED, this.entry));
	}


	/**
	 * Appends the response body to the entry's store file, resuming from getDownloaded through the
	 * Range header that openConnection adds. On 416 or 505 it either accepts the file as complete
	 * or restarts from zero without a Range header. A normal end marks SUCCEEDED; low disk space
	 * leaves NO_SPACE.
	 */
	private void downloadEntry(MediaEntry entry)
			throws ErrorMessageException, DownloadCancelledException, IOException {
		final EntryCache store = zenveria.getMediaStore(entry.getStoreType());

		// An IOException goes to backOff, which sleeps 1 s after the first attempt and 2 s after
		// the second, and rethrows on the third.
		for (int attempt = 1; attempt <= 3; attempt++) {
			checkCancelled();
			try {
				openConnection();
				checkCancelled();

				// Range not satisfiable (416) or HTTP version not supported (505)
				if (this.responseCode == 416 ||
						this.responseCode == 505) {
					// fetchServerLength reconnects without a Range header, so it gets the full
					// length, or -1 on any failure.
					final long max = this.fetchServerLength();
					// For example, with 5000 bytes on disk and 5000 reported by the server, the
					// file is already complete.
					if( entry.getDownloaded() == max ){
						entry.setSize(max, false);
						markSucceeded();
						break;
					}

					// Otherwise the data on disk is discarded and the next attempt asks for the
					// whole file. The continue still uses up one of the three attempts, and the
					// finally below disconnects first.
					this.skipRange = true;
					entry.truncate();
					entry.setDownloaded(0);
					continue;
				}

				NetworkManager.checkResponseCode(this.responseCode);
				checkCancelled();

				// Set the size of the download if it is known.
				final int contentLength = this.connection.getContentLength();
				final long previousSize = entry.getSize();
				if (contentLength > 0) {
					if (entry.getDownloaded() > 0) {
						entry.setSize(entry.getDownloaded() + contentLength, true);
					} else
						entry.setSize(contentLength, true);

					// When the source URL changed, the partially downloaded data can't be trusted
					// unless the stored size matches the new one; otherwise a reset is required.
					if (this.titleChanged) {
						this.titleChanged = false;
						// previousSize was read before setSize above, so it still holds the size
						// recorded under the old URL.
						if (!entry.isFresh() &&
								entry.getDownloaded() > 0 &&
								previousSize != entry.getDownloaded() + contentLength) {
							entry.reset();
							throw new IOException("Content corrupted, re-downloading required");
						}
					}
				} else {
					// An unknown or zero length marks the entry failed. The IOException then goes
					// to the retry catch like any other.
					fail(MediaEntry.FailStatus.UNKNOWN);
					throw new IOException("Invalid contentLength");
				}

				if( this.prepareRange( entry.getDownloaded() + contentLength ) ) {
					zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, entry));
					checkCancelled();

					// Opened for appending, so new bytes land after the existing ones at the
					// offset the Range header asked for.
					final OutputStream output = store.openOutput(entry, true);
					try {
						final InputStream input = this.connection.getInputStream();
						try {
							int bytesRead, chunksCount = 0;
							// Progress events are limited to one per second of System.nanoTime,
							// which is 1,000,000,000 ns.
							long lastTime = System.nanoTime();
							byte[] buffer = new byte[8192];
							while (true) {
								checkCancelled();
								if ((bytesRead = input.read(buffer)) == -1) {
									zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, entry));
									break;
								}

								output.write(buffer, 0, bytesRead);
								// The count grows after each write, so a retry's Range header
								// resumes exactly at the bytes written so far.
								entry.setDownloaded(entry.getDownloaded() + bytesRead);
								chunksCount++;

								long now = System.nanoTime();
								if ((now - lastTime) > 1000000000L) {
									zenveria.publishEvent(
											new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, entry));

									lastTime = now;
								}

								// The free space is checked only every 128 chunks.
								checkCancelled(); // throws
								// The counter resets only after it passes 128, so the check runs
								// every 129 reads, roughly 1 MiB at 8192 bytes per read. At 6 MiB
								// or less of free space the entry is marked NO_SPACE and this
								// loop stops reading.
								if (chunksCount > 128) {
									chunksCount = 0;
									if (Zenveria.getFreeSpace() <= 6291456L) {
										LOG.logInfo("DownloadThread.run: no free space: " + Zenveria.getFreeSpace());
										entry.setStatus(MediaEntry.DownloadStatus.NO_SPACE);
										break;
									}
								}
							}
						} finally {
							AppUtils.closeQuietly(input);
						}
					}finally{
						AppUtils.closeQuietly(output);
					}
				}

				// updateStatus also sets cancelled, so after NO_SPACE the run method skips
				// markSucceeded.
				if( !this.cancelled ) {
					if(entry.hasStatus(MediaEntry.DownloadStatus.LOADING)) this.markSucceeded();
					if(entry.hasStatus(MediaEntry.DownloadStatus.NO_SPACE) ) this.updateStatus(MediaEntry.DownloadStatus.NO_SPACE);
					entry.finishLoading();
				}
				break;
			} catch (IOException e) {
				backOff(e, attempt);
			} finally {
				// Runs on every attempt, including the continue taken after a 416 or 505.
				if (this.connection != null) this.connection.disconnect();
			}
		}
	}

	/**
	 * Waits attempt × 1000 ms, capped at 30000. With three attempts only 1000 and 2000 ms are ever
	 * used, because backOff rethrows on the third attempt.
	 */
	private static long retryDelay(int attempt) {
		return Math.min((long) attempt * 1000, 30000);
	}

	/**
	 * Rethrows at once when the cause is UnauthorizedException, on the last attempt, or for an
	 * InterruptedIOException; otherwise sleeps before the caller retries.
	 */
	private static void backOff(IOException exception, int attempt) throws IOException {
		if (exception.getCause() instanceof UnauthorizedException)
			throw exception;

		if (attempt == 3 || exception instanceof InterruptedIOException)
			throw exception;

		long delay = retryDelay(attempt);
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// An interrupt during the sleep becomes an InterruptedIOException, which run turns
			// into FAILED with FailStatus UNKNOWN.
			throw new InterruptedIOException(e.getMessage());
		}
	}

	/**
	 * Updates the expected size of the entry.
	 *
	 * @return false when the file is already fully downloaded.
	 */
	private boolean prepareRange(long length) throws IOException {
		boolean result = true;
		if (this.entry.getSize() != length) {
			this.entry.setSize(length, true);
		}
		long downloaded = this.entry.getDownloaded();
		if (downloaded != 0 && downloaded >= length) {
			if (downloaded > length) {
				this.entry.reset();
				throw new IOException("Content corrupted, re-downloading required");
			}
			result = false;
		}
		return result;
	}

	private void markSucceeded() {
		this.entry.setStatus(MediaEntry.DownloadStatus.SUCCEEDED);
	}

	/**
	 * Names the cached file by the MD5 hex of the relative URL.
	 */
	private void downloadFile(Range range, String relativeUrl, EntryCache store, boolean encrypted)
			throws DownloadCancelledException, IOException {
		downloadFile(range, relativeUrl, Md5Utils.md5Hex(relativeUrl), store, encrypted);
	}

	/**
	 * Fetches a segment, key or page into its own cache file and skips the fetch when the cached
	 * length matches the value the server reports. Retries follow the same three-attempt backOff
	 * rule.
	 */
	private void downloadFile(Range range, String relativeUrl, String fileName,
							  EntryCache store, boolean encrypted)
			throws DownloadCancelledException, IOException {

		CachedEntry cachedEntry = store.getEntry(entry, fileName);
		// The bytes already cached under fileName, or 0 when there is no such file.
		long startingPoint = (cachedEntry != null) ? cachedEntry.length() : 0;

		for (int attempt = 1; attempt <= 3; attempt++) {
			checkCancelled();
			try {
				// The value from getExpiry is used as the file's length: it sets the range end and
				// is compared with the cached length.
				TimedValue<InputStream> inputStream =
						networkManager.openRangeStream(relativeUrl, (long) 0, 1, false);
				checkCancelled();

				InputStream input = inputStream.getValue();
				try {
					long expiration = inputStream.getExpiry();
					// A negative value leaves the range untouched.
					if (expiration >= 0) {
						range.setEnd(expiration);
						range.reset();
					}

					checkCancelled();
					// A cached file of the same length is not downloaded again.
					if (expiration != startingPoint) {
						// Not appending, so a partially cached file is rewritten from the start.
						OutputStream output = store.openOutput(entry, fileName, false);
						try {
							// Key files are wrapped with the content store's encryption for this
							// item.
							if (encrypted) output = contentStore.wrapWithEncryption(output, ItemId.ofEntry(entry));
							AppUtils.copyStreamWithProgress(input, output, 8192,
									new ByteProgressAdapter(this, range, expiration));
						} finally {
							output.close();
						}
					} else
						range.setStart(expiration);
				} catch (AuthException e) {
					// Converted so that the retry catch below handles it through backOff.
					throw AppUtils.toIOException(e);
				} finally {
					// The input is closed even when the copy fails.
					input.close();
				}
				break;
			} catch (IOException e) {
				backOff(e, attempt);
			}
		}
	}

	/**
	 * A null streamUrl means the top-level playlist: its URL comes from getContentInfo and it is
	 * stored under a null file name, while nested playlists use the MD5 of their URL. It writes
	 * the rewritten playlist, recurses into a referenced playlist, then fetches media segments and
	 * finally key files.
	 */
	private void downloadHls(MediaEntry mediaEntry, Range range, String streamUrl)
			throws ErrorMessageException, DownloadCancelledException, IOException {
		checkCancelled();

		String baseUrl = streamUrl;
		String fileName = null;
		if (baseUrl == null)
			baseUrl = this.networkManager.getContentInfo(ItemId.ofEntry(this.entry), true).getUrl();
		else
			fileName = Md5Utils.md5Hex(streamUrl);

		checkCancelled();
		EntryCache store = zenveria.getMediaStore(mediaEntry.getStoreType());

		HlsParser parser = new HlsParser();
		for (int attempt = 1; attempt <= 3; attempt++) {
			checkCancelled();
			try {
				InputStream inputStream = this.networkManager.openStreamWithRetry(baseUrl, 1, true);
				parser.parse(new CancellableInputStream(inputStream, this));

				CountingOutputStream output = new CountingOutputStream(store.openOutput(this.entry, fileName, false));
				try {
					parser.writeBlocks(parser.getBlocks(), output, new HlsUrlRewriter(parser));
					// Progress starts at the byte size of the playlist just written.
					range.setStart(output.getBytesWritten());
					range.setEnd(output.getBytesWritten());
					range.reset();
				} finally {
					output.close();
				}
				break;
			} catch (IOException e) {
				backOff(e, attempt);
			}
		}

		checkCancelled();
		List<HlsBlock> blocks = parser.getBlocks();
		PlaylistBlock playlist = parser.getPlaylist();
		// The recursion finishes before this level's segments are fetched.
		if (playlist != null) {
			checkCancelled();
			// Recurse into the referenced playlist.
			downloadHls(mediaEntry, range, playlist.getUrl());
		}

		List<HlsBlock> blockList;
		blockList = parser.filterBlocks(blocks, HlsParser.BlockType.MEDIA);
		int blocksCount = blockList.size();
		if (blocksCount > 0) {
			// Splits the range across blocksCount segments. The finally copies progress back even
			// when a segment fails or the download is cancelled.
			final EstimatingProgressTracker tracker = new EstimatingProgressTracker(mediaEntry, range);
			tracker.setTotalSegments(blocksCount);
			try {
				for (final HlsBlock block : blockList) {
					checkCancelled();
					tracker.resetCurrent();
					this.downloadFile(tracker, ((MediaBlock) block).getUrl(), store, false);
					zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, this.entry));
					tracker.completeSegment();
				}
			}finally{
				tracker.copyProgressTo(range);
			}
		}

		blockList = parser.filterBlocks(blocks, HlsParser.BlockType.KEY);
		if (blockList.size() > 0) {
			// Key blocks mark the entry as needing authorization, and each key is stored
			// encrypted.
			this.entry.setNeedsAuth(true);
			this.entry.finishLoading();
			for (HlsBlock block : blockList) {
				checkCancelled();
				this.downloadFile(range, ((KeyBlock) block).getUrl(), store, true);
			}
		}
	}

	public MediaEntry getEntry() {
		return entry;
	}

	/**
	 * Sets cancelled first, so any running loop stops at its next checkCancelled. A null status
	 * only publishes an event, and the event flag is true only for CANCELLED.
	 */
	public synchronized void updateStatus( final MediaEntry.DownloadStatus status ){
		this.cancelled = true;

		if( status != null && !this.entry.hasStatus(status) ){
			this.entry.setStatus(status);
		}
		zenveria.publishEvent(new DownloadingEvent(
				DownloadingEvent.statusOf(this.entry), this.entry, status == MediaEntry.DownloadStatus.CANCELLED));
	}

	/**
	 * Runs between every network and disk step, so a cancellation or a loss of network permission
	 * stops the transfer within one buffer read.
	 */
	protected void checkCancelled() throws DownloadCancelledException {
		if( this.cancelled || (this.service != null && !this.service.isNetworkAllowed()) ){
			throw new DownloadCancelledException();
		}
	}

	/**
	 * Creates a download task for the given item.
	 *
	 * @param itemId item id to search in downloads.
	 */
	public DownloadThread(ItemId itemId) {
		this.entry = cacheManager.findEntry(itemId);
		String title = "";
		try {
			title = cacheManager.loadItem(itemId).title;
		} catch (ItemNotFoundException e) {
			/* ignore */
		}
		this.title = title;
	}

	/**
	 * Helper function to retrieve the Content-Length header from the server.
	 *
	 * @return The Content-Length reported by the server,
	 * or -1 if this information is not available.
	 */
	private long fetchServerLength() {
		long length;
		try {
			this.skipRange = true;
			this.openConnection();
			length = this.connection.getContentLength();
		} catch (Exception e) {
			length = -1;
		} finally {
			if (this.connection != null)
				this.connection.disconnect();
		}

		return length;
	}

	/**
	 * Creates and opens a connection to the file, following up to 5 redirects.
	 */
	private void openConnection() throws ErrorMessageException, DownloadCancelledException, IOException {
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
		}

		MediaUrl contentInfo = this.networkManager.getContentInfo(ItemId.ofEntry(this.entry), true);
		this.titleChanged = false;
		if (!TextUtils.equals(contentInfo.getUrl(), this.entry.getUrl())) {
			this.titleChanged = true;
			this.entry.setUrl(contentInfo.getUrl());
		}

		this.url = new URL(contentInfo.getUrl().replace(" ", "%20"));
		// Seeding 300 enters the loop once. For example, if the first pass returns 302 with a
		// Location header, the second pass opens that URL. After five passes that are still 3xx,
		// the loop ends and the code is left for downloadEntry.
		this.responseCode = 300;
		for (int redirectsCount = 0;
				(this.responseCode / 100 == 3) && redirectsCount < 5;
				redirectsCount++) {

			if (this.connection != null) {
				String location = this.connection.getHeaderField("Location");
				if (location != null)
					this.url = new URL(location.replace(" ", "%20"));

				this.connection.disconnect();
			}

			checkCancelled();
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.networkManager.configureConnection(this.connection);
			// The manual loop handles any 3xx response that the connection still returns despite
			// this setting.
			this.connection.setInstanceFollowRedirects(true);
			this.connection.setRequestMethod("GET");

			if (!this.skipRange) {
				long downloaded = this.entry.getDownloaded();
				if (downloaded > 0) {
					// For example, with 3000 bytes on disk this sends "bytes=3000-".
					this.connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
				}
			}

			checkCancelled();
			this.connection.connect();

			checkCancelled();
			this.responseCode = this.connection.getResponseCode();
		}

	}

	@Override
	public String toString() {
		return new StringBuilder(150).append("DownloadThread[title=").append(this.title).append(",entry=").append(this.entry).toString();
	}

	@Override
	public void run() {
		this.service = Zenveria.getDownloadService();
		if(this.service != null){
			if(!this.service.isNetworkAllowed()) return;

			this.service.showDownloadingNotification(this.title);
			IntentUtils.broadcastPreloadStarted(service, this.entry);
		}

		// Tags this thread's socket traffic for Android's per-tag traffic statistics.
		TrafficStats.setThreadStatsTag(13);

		boolean success = false;
		try {
			entry.setStatus(MediaEntry.DownloadStatus.LOADING);
			zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.Status.CONNECTING, this.entry));

			if (entry.isHls()) {
				downloadHls(this.entry, new ProgressTracker(this.entry), null);
			} else {
				ItemId itemId = entry.getItemId();

				// A document is fetched as pages only when the selected document type is MMPM.
				// Otherwise it is fetched as one file, after the copy in the plain store is
				// cleared.
				if (entry.getDocumentType().isMmpmCompatible()) {
					Document document = (Document) cacheManager.loadItem(itemId);
					if (cacheManager.selectDocument(document).getDocType() == DocumentType.MMPM) {
						downloadDocumentPages(entry, new ProgressTracker(this.entry));
					} else {
						if (entry.isStoredIn(MediaStoreType.PLAIN_STORE))
							entry.clearPlainStore();

						downloadEntry(entry);
					}
				} else {
					downloadEntry(entry);
				}
			}
			// A cancellation set through updateStatus, including NO_SPACE, prevents success here.
			if (!this.cancelled) {
				markSucceeded();
				success = true;
			}
		} catch (HttpStatusException e) {
			// 404 maps to _404, other 4xx codes to _4XX, and everything else to UNKNOWN. For
			// example, 403 gives _4XX and 500 gives UNKNOWN.
			final int statusCode = e.getStatusCode();
			if (statusCode == 404) {
				this.fail(MediaEntry.FailStatus._404);
			} else {
				if (statusCode / 100 == 4)
					this.fail(MediaEntry.FailStatus._4XX);
				else
					this.fail(MediaEntry.FailStatus.UNKNOWN);
			}
		} catch (ErrorMessageException e) {
			this.updateStatus(MediaEntry.DownloadStatus.UNAUTHENTICATED);
		} catch (InterruptedIOException e) {
			this.fail(MediaEntry.FailStatus.UNKNOWN);
			LOG.logError(e);
		} catch (UnauthorizedException e) {
			entry.setNeedsAuth(true);
			updateStatus(MediaEntry.DownloadStatus.UNAUTHENTICATED);
		} catch (IOException e) {
			// When the cause is not an authorization failure, less than 1 MiB (1048576 bytes) of
			// free space is reported as NO_SPACE.
			if (e.getCause() instanceof UnauthorizedException) {
				entry.setNeedsAuth(true);
				updateStatus(MediaEntry.DownloadStatus.UNAUTHENTICATED);
			} else {
				LOG.logWarning("DownloadThread.run", e);
				if (Zenveria.getFreeSpace() < 1048576L)
					updateStatus(MediaEntry.DownloadStatus.NO_SPACE);
			}
		} catch (RuntimeException e) {
			LOG.logException(e);
			this.fail(MediaEntry.FailStatus.UNKNOWN);
		} catch (ItemNotFoundException e) {
			LOG.logException(e);
			this.fail(MediaEntry.FailStatus.UNKNOWN);
		} catch (DownloadCancelledException ignored){
		} catch (SAXException e) {
			LOG.logException(e);
			this.fail(MediaEntry.FailStatus.UNKNOWN);
		} finally {
			// If the download is not cancelled and did not succeed, the entry becomes FAILED when
			// the network is allowed, unless it already failed, and REQUESTING when it is not. A
			// cancelled entry that is not fresh, CANCELLED or ERASED returns to REQUESTING.
			if( !this.cancelled ){
				if (!success) {
					if( Zenveria.getOrStartDownloadService().isNetworkAllowed() ) {
						if (!this.entry.hasStatus(MediaEntry.DownloadStatus.FAILED)) this.fail(MediaEntry.FailStatus.UNKNOWN);
					}else if( this.entry != null ){
						this.updateStatus(MediaEntry.DownloadStatus.REQUESTING);
					}
				}
			}else if( !this.entry.isFresh() &&
					!this.entry.hasStatus(MediaEntry.DownloadStatus.CANCELLED) &&
					!this.entry.hasStatus(MediaEntry.DownloadStatus.ERASED) ){
				this.entry.setStatus(MediaEntry.DownloadStatus.REQUESTING);
			}

			// A LOADING status left over from any path becomes FAILED before the final event is
			// published.
			if (entry.hasStatus(MediaEntry.DownloadStatus.LOADING)) entry.setStatus(MediaEntry.DownloadStatus.FAILED);
			zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.statusOf(this.entry), this.entry));
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Volatile so that a write from updateStatus on another thread is seen by the unsynchronized
	 * reads in checkCancelled.
	 */
	private volatile boolean cancelled;

	public ItemId getItemId() {
		return entry != null ? entry.getItemId() : null;
	}

	/**
	 * Fetches the page listing, then stores each page under "/" plus the MD5 of its URL and
	 * registers the file with cacheEntryFile. Progress is copied back in the finally.
	 */
	private void downloadDocumentPages(MediaEntry entry, Range progress)
			throws ErrorMessageException, DownloadCancelledException, IOException, SAXException {
		final ItemId id = entry.getItemId();
		final EstimatingProgressTracker tracker = new EstimatingProgressTracker(entry, progress);

		final EntryCache store = zenveria.getMediaStore(entry.getStoreType());
		final MediaUrl pagesInfo = networkManager.getContentInfo(id, true, DocumentType.MMPM);

		checkCancelled();
		try {
			final List<Page> tempList = this.networkManager.fetchListings(id, pagesInfo.getUrl());

			final int pagesCount = tempList.size();
			tracker.setTotalSegments(pagesCount);

			for (int i = 0; i < pagesCount; i++) {
				checkCancelled();

				String url = tempList.get(i).getUrl();
				tracker.resetCurrent();

				this.downloadFile(tracker, url, "/" + Md5Utils.md5Hex(url), store, false);

				zenveria.publishEvent(new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, this.entry));
				tracker.completeSegment();
				cacheManager.cacheEntryFile(entry, url);
			}
		}finally {
			tracker.copyProgressTo(progress);
		}
	}
}
