package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.MediaEntryUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Callable;

import net.sqlcipher.Cursor;

/**
 * Download and playback record of one item in one context: a row of the episodemedia table.
 * Positions (bookmark) and durations are in milliseconds; sizes are in bytes, -1 when unknown.
 */
public class MediaEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    static final Logger LOG = Logger.createNamed(MediaEntry.class.getSimpleName());

    /**
     * The code of each status is what the downloadstatus column holds, so the codes must never
     * change.
     */
    public enum DownloadStatus {
        UNKNOWN(0),
        REQUESTING(1),
        LOADING(2),
        SUCCEEDED(3),
        FAILED(4),
        CANCELLED(5),
        ERASED(6),
        NO_SPACE(7),
        UNAUTHENTICATED(8);

        private final int code;

        private DownloadStatus(final int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }

        /**
         * Unknown codes, such as those of older versions, give UNKNOWN.
         */
        public static DownloadStatus getByCode(final int code) {
            for (final DownloadStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * How much of the media the user has played.
     */
    public enum ExperiencedStatus {
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * Why the last download failed; its code is kept in the downloadcompletestatus column.
     */
    public enum FailStatus {
        UNKNOWN(0),
        _404(404),
        _4XX(400);

        private final int code;

        private FailStatus(final int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    /**
     * Playback within this many milliseconds of the end counts as played to the end.
     */
    private static final int END_MARGIN = 5000;

    public final String slug;
    public final String contentSource;
    public final String user;

    private String url;
    private int bookmark;
    private int duration;
    private long lastUsed;
    private DownloadStatus status = DownloadStatus.UNKNOWN;
    private int downloadCompleteStatus = -1;
    private int type;
    private DocumentType docType = DocumentType.UNKNOWN;
    private int retryCount;
    private MediaStoreType storeType = MediaStoreType.SECURE_STORE;
    private boolean secureContent;
    private boolean launched;
    private long size = -1;

    /**
     * Bytes held on disk so far. Not stored in the table: touch() reads it from the cached file.
     */
    private long downloaded;

    /**
     * @param itemType 2 for an episode (container), 3 for a document (leaf), 0 otherwise
     */
    public MediaEntry(final ItemId itemId, final String path, final int itemType, final DocumentType docType,
                      final MediaStoreType storeType) {
        this(itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUser());
        this.url = path;
        this.type = itemType;
        this.docType = docType;
        this.storeType = storeType;
        this.lastUsed = System.currentTimeMillis();
    }

    private MediaEntry(final String slug, final String contentSource, final String user) {
        this.slug = slug;
        this.contentSource = contentSource;
        this.user = user;
    }

    /**
     * Reads the row under the cursor. Columns missing from the query keep their defaults. When
     * the row has no url, pathCallable (if any) supplies it.
     *
     * @param moveToFirst move to the first row first; null is returned when there is none
     * @param closeCursor close the cursor before returning
     */
    public static MediaEntry fromCursor(final Cursor cursor, final Callable<String> pathCallable,
                                        final boolean moveToFirst, final boolean closeCursor) {
        try {
            if (moveToFirst && !cursor.moveToFirst()) {
                return null;
            }
            final MediaEntry entry = new MediaEntry(getString(cursor, "slug"), getString(cursor, "contentsource"),
                    getString(cursor, "user"));
            entry.url = getString(cursor, "url");
            entry.bookmark = (int) getLong(cursor, "bookmark", 0);
            entry.duration = (int) getLong(cursor, "duration", 0);
            entry.lastUsed = getLong(cursor, "lastused", 0);
            entry.status = DownloadStatus.getByCode((int) getLong(cursor, "downloadstatus", DownloadStatus.UNKNOWN.code()));
            entry.downloadCompleteStatus = (int) getLong(cursor, "downloadcompletestatus", -1);
            entry.type = (int) getLong(cursor, "type", 0);
            entry.docType = DocumentType.valueOf((int) getLong(cursor, "docType", 0));
            entry.retryCount = (int) getLong(cursor, "retryCount", 0);
            final MediaStoreType store = MediaStoreType.valueOf((int) getLong(cursor, "storeType", 0));
            if (store != null) {
                entry.storeType = store;
            }
            entry.secureContent = getLong(cursor, "hasSecureContent", 0) != 0;
            entry.launched = getLong(cursor, "launched", 0) != 0;
            entry.size = getLong(cursor, "filesize", -1);
            if (entry.url == null && pathCallable != null) {
                try {
                    entry.url = pathCallable.call();
                } catch (Exception e) {
                    LOG.logException(e);
                }
            }
            return entry;
        } finally {
            if (closeCursor) {
                cursor.close();
            }
        }
    }

    /**
     * The first row of a query for one item (DatabaseManager.queryMediaEntries), or null. The cursor
     * is closed.
     */
    public static MediaEntry fromItem(final Cursor cursor, final Callable<String> pathCallable) {
        return cursor != null ? fromCursor(cursor, pathCallable, true, true) : null;
    }

    private static String getString(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return (index >= 0) ? cursor.getString(index) : null;
    }

    private static long getLong(final Cursor cursor, final String column, final long defaultValue) {
        final int index = cursor.getColumnIndex(column);
        return (index >= 0 && !cursor.isNull(index)) ? cursor.getLong(index) : defaultValue;
    }

    private EntryCache getStore() {
        return Zenveria.getInstance().getMediaStore(storeType);
    }

    /**
     * Writes the whole row: updates it, and inserts it when there is none yet.
     */
    public void refresh() {
        if (Zenveria.getDatabase().updateMediaEntry(this) == 0) {
            Zenveria.getDatabase().insertMediaEntry(this);
        }
    }

    /**
     * Writes bookmark and duration only, in the background.
     */
    public void save() {
        Zenveria.getDatabase().saveMediaEntryBookmark(this);
    }

    /**
     * Called when playback of the entry ends; keeps the position reached.
     */
    public void close() {
        save();
    }

    /**
     * Played to the end: the next playback starts from the beginning.
     */
    public void markFinished() {
        bookmark = duration;
        save();
    }

    /**
     * Reads the number of bytes already on disk from the cached file. While a download is writing
     * the entry, the count it keeps is left alone.
     */
    public void touch() {
        if (status == DownloadStatus.LOADING && downloaded > 0) {
            return;
        }
        long length = 0;
        try {
            final EntryCache store = getStore();
            final CachedEntry cached = (store != null) ? store.openEntry(this) : null;
            if (cached != null) {
                length = cached.length();
            }
        } catch (MissingFileException e) {
            length = 0;
        }
        downloaded = length;
    }

    public void markUsed() {
        lastUsed = System.currentTimeMillis();
    }

    public void notifyProgress() {
        Zenveria.getInstance().publishEvent(new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, this));
    }

    /**
     * The download has ended (or reached its key files): its size and flags are written.
     */
    public void finishLoading() {
        refresh();
    }

    /**
     * Empties the downloaded file so that the download starts again from its first byte.
     */
    public void truncate() {
        try {
            getStore().openOutput(this, false).close();
        } catch (IOException e) {
            LOG.logException(e);
        }
        downloaded = 0;
    }

    /**
     * Drops what was downloaded: the files, the byte count and the known size.
     */
    public void reset() {
        deleteFile();
        size = -1;
    }

    /**
     * Deletes the downloaded files of this entry; the row is left as it is.
     */
    public void deleteFile() {
        final EntryCache store = getStore();
        if (store != null) {
            try {
                // EntryCache.deleteEntry(entry, false) removes the entry's file or folder
                store.deleteEntry(this, false);
            } catch (MissingFileException e) {
                LOG.logException(e);
            }
        }
        downloaded = 0;
    }

    /**
     * Deletes the downloaded files and marks the entry ERASED.
     */
    public void delete() {
        deleteFile();
        setStatus(DownloadStatus.ERASED);
    }

    /**
     * Removes every version of this item kept in the plain store.
     */
    public void clearPlainStore() {
        try {
            // EntryCache.deleteEntry(entry, true) removes all files of the item's slug
            Zenveria.getInstance().getMediaStore(MediaStoreType.PLAIN_STORE).deleteEntry(this, true);
        } catch (MissingFileException e) {
            LOG.logException(e);
        }
    }

    public ItemId getItemId() {
        return ItemId.ofSlugs(slug, contentSource, user);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Entries carry no folder of their own: the store's default layout applies.
     */
    public String getDownloadFolder() {
        return null;
    }

    /**
     * Entries carry no file name of their own: the store names the file after the slug.
     */
    public String getFileName() {
        return null;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(final int bookmark) {
        this.bookmark = bookmark;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public long getModifiedTime() {
        return lastUsed;
    }

    public DownloadStatus getDownloadStatus() {
        return status;
    }

    public boolean hasStatus(final DownloadStatus status) {
        return this.status == status;
    }

    public void setStatus(final DownloadStatus status) {
        setStatus(status, null);
    }

    /**
     * Writes the row. A failure is counted and its cause kept; any other status clears the
     * cause.
     */
    public void setStatus(final DownloadStatus status, final FailStatus failStatus) {
        this.status = status;
        if (status == DownloadStatus.FAILED) {
            retryCount++;
            downloadCompleteStatus = (failStatus != null ? failStatus : FailStatus.UNKNOWN).code();
        } else {
            downloadCompleteStatus = -1;
        }
        refresh();
    }

    public int getDownloadCompleteStatus() {
        return downloadCompleteStatus;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 2 for an episode, 3 for a document, 0 otherwise.
     */
    public int getType() {
        return type;
    }

    public DocumentType getDocType() {
        return docType;
    }

    public MediaStoreType getStoreType() {
        return storeType;
    }

    public boolean isStoredIn(final MediaStoreType storeType) {
        return this.storeType == storeType;
    }

    public boolean hasSecureContent() {
        return secureContent;
    }

    public void setNeedsAuth(final boolean needsAuth) {
        this.secureContent = needsAuth;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setRequested(final boolean requested) {
        this.launched = requested;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(final long downloaded) {
        this.downloaded = downloaded;
    }

    public long getFileSize() {
        return size;
    }

    /**
     * @param save also write the row
     */
    public void setSize(final long size, final boolean save) {
        this.size = size;
        if (save) {
            refresh();
        }
    }

    /**
     * Nothing of the file is held yet.
     */
    public boolean isFresh() {
        return downloaded == 0;
    }

    public boolean isDownloaded() {
        return status == DownloadStatus.SUCCEEDED;
    }

    /**
     * HLS media are kept as a playlist with its segments and keys, and are played through the
     * local streaming server.
     */
    public boolean isHls() {
        return MediaEntryUtils.isM3u8(url);
    }

    public ContainerType getContainerType() {
        if (isHls()) {
            return ContainerType.HLS;
        }
        return (type == 2) ? ContainerType.MP4 : ContainerType.NULL;
    }

    /**
     * NONE before any playback, FULL when played to (near) the end, PARTIAL in between.
     */
    public ExperiencedStatus getExperiencedStatus() {
        if (bookmark <= 0) {
            return ExperiencedStatus.NONE;
        }
        if (duration > 0 && bookmark >= duration - END_MARGIN) {
            return ExperiencedStatus.FULL;
        }
        return ExperiencedStatus.PARTIAL;
    }

    // Other names the callers use for the members above.
    public ItemId getItemKey() { return getItemId(); }
    public String getMediaUrl() { return getUrl(); }
    public int getPosition() { return getBookmark(); }
    public int getPositionMillis() { return getBookmark(); }
    public int getResumePosition() { return getBookmark(); }
    public void setPosition(final int position) { setBookmark(position); }
    public void setPageIndex(final int pageIndex) { setBookmark(pageIndex); }
    public boolean hasDownloadStatus(final DownloadStatus status) { return hasStatus(status); }
    public void setDownloadStatus(final DownloadStatus status) { setStatus(status); }
    public int getMediaType() { return getType(); }
    public DocumentType getDocumentType() { return getDocType(); }
    public DocumentType getMediaItem() { return getDocType(); }
    public MediaStoreType getStorageId() { return getStoreType(); }
    public MediaStoreType getCacheKey() { return getStoreType(); }
    public boolean isRequested() { return isLaunched(); }
    public long getDownloadedBytes() { return getDownloaded(); }
    public long getDownloadedSize() { return getDownloaded(); }
    public long getBytesDownloaded() { return getDownloaded(); }
    public void setDownloadedBytes(final long downloaded) { setDownloaded(downloaded); }
    public long getSize() { return getFileSize(); }
    public long getTotalSize() { return getFileSize(); }
    public long getTotalBytes() { return getFileSize(); }
    public void setProgress(final long size, final boolean save) { setSize(size, save); }
    public boolean isComplete() { return isDownloaded(); }
    public boolean isAvailable() { return isDownloaded(); }
    public boolean isCached() { return isDownloaded(); }
    public boolean hasDownloadedFile() { return isDownloaded(); }
    public boolean isPartial() { return isHls(); }
    public void eraseDownload() { delete(); }

    @Override
    public String toString() {
        return new StringBuilder(100).append("MediaEntry[").append(contentSource).append('/').append(user).append('/')
                .append(slug).append(",status=").append(status).append(']').toString();
    }
}
