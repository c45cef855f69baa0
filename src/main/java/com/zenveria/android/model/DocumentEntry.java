/*
 * Builds display rows for stored documents, either from one cached item looked up by its ItemId or
 * in bulk from a database cursor, and can also sort cursor rows into all, downloaded and
 * not-downloaded groups. Name, image URL and published text are fixed at construction. Download
 * status, type, size, modified time and ItemId are filled in through setters right after
 * construction. The published value is already relative-time text, formatted once when the entry
 * is built. Equality and hashing depend only on name, image URL and that published text.
 */
package com.zenveria.android.model;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class DocumentEntry implements Serializable {

    private final String name;

    private ItemId itemId;

    private final String imageUrl;

    private final String published;

    /**
     * Starts as UNKNOWN, so an entry whose status is never set still holds a non-null value.
     */
    private DownloadStatus downloadStatus = DownloadStatus.UNKNOWN;

    private DocumentType docType;

    /**
     * Filled from the media entry or the cursor's filesize column; stays 0 if never set.
     */
    private long fileSize;

    /**
     * Set only by fromItemId; entries built from a cursor keep 0.
     */
    private long modifiedTime;

    /**
     * Private, so entries come only from the static factories, which set the remaining fields
     * after this call.
     */
    private DocumentEntry(String name, String imageUrl, String published) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.published = published;
    }

    /**
     * Returns null when the downloader cannot load the item. Otherwise the title, image and date
     * come from the loaded item, and the remaining fields come from the matching media entry.
     */
    public static DocumentEntry fromItemId(ItemId itemId) {
        DocumentEntry documentEntry = null;
        MediaCacheManager cacheManager = Zenveria.getInstance().getDownloader();
        AbstractItem item;
        try {
            item = cacheManager.loadItem(itemId);
        } catch (ItemNotFoundException e) {
            return documentEntry;
        }
        MediaEntry mediaEntry = cacheManager.findEntry(itemId);
        // The date becomes relative-time text here, so the stored published value is a snapshot
        // and does not change as time passes.
        documentEntry = new DocumentEntry(item.title, item.getImageUrl(), AppUtils.formatRelativeTime(item.getDate()));
        documentEntry.setFileSize(mediaEntry.getFileSize());
        documentEntry.setDocType(mediaEntry.getDocType());
        documentEntry.setDownloadStatus(mediaEntry.getDownloadStatus());
        documentEntry.setModifiedTime(mediaEntry.getModifiedTime());
        // The ItemId is taken from the media entry rather than from the argument.
        documentEntry.setItemId(mediaEntry.getItemId());
        return documentEntry;

    }

    /**
     * Turns every row into a new entry. The cursor is closed in the finally block, even if reading
     * throws, so callers must not use it afterwards. An empty cursor yields an empty list.
     */
    public static List<DocumentEntry> listFromCursor(Cursor cursor) {
        List<DocumentEntry> documents = new ArrayList<DocumentEntry>();
        try {
            if (cursor.getCount() != 0) {
                // The do-while reads the current row before advancing, so the cursor must first be
                // placed on row one.
                cursor.moveToFirst();
                int slugColumnIndex = cursor.getColumnIndex("slug");
                final int nameColumnIndex = cursor.getColumnIndex("name");
                final int publishedDateColumnIndex = cursor.getColumnIndex("published");
                int itemSourceColumnIndex = cursor.getColumnIndex("contentsource");
                int userColumnIndex = cursor.getColumnIndex("user");
                final int imageUrlColumnIndex = cursor.getColumnIndex("imageurl");
                int downloadStatusColumnIndex = cursor.getColumnIndex("downloadstatus");
                int docTypeColumnIndex = cursor.getColumnIndex("docType");
                int fileSizeColumnIndex = cursor.getColumnIndex("filesize");
                // Source and user are read once from the first row and reused in every entry's
                // ItemId. Only the slug is read per row.
                String itemSource = cursor.getString(itemSourceColumnIndex);
                String itemSlug = cursor.getString(userColumnIndex);
                do {
                    DocumentEntry document = new DocumentEntry(cursor.getString(nameColumnIndex), cursor.getString(imageUrlColumnIndex), AppUtils.formatRelativeTime(cursor
                            .getLong(publishedDateColumnIndex)));
                    // Integer codes from the row are mapped to the status and document type enums.
                    document.setDownloadStatus(DownloadStatus.getByCode(cursor.getInt(downloadStatusColumnIndex)));
                    document.setDocType(DocumentType.valueOf(cursor.getInt(docTypeColumnIndex)));
                    document.setFileSize(cursor.getLong(fileSizeColumnIndex));
                    document.setItemId(ItemId.ofSlugs(cursor.getString(slugColumnIndex), itemSource, itemSlug));
                    documents.add(document);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return documents;
    }

    /**
     * Returns a map keyed by the first three headers. Index 0 maps to the given allDocuments list
     * unchanged, 1 to rows with status SUCCEEDED, and 2 to rows that failed. The array needs at
     * least three entries, and if two headers are equal, the later put replaces the earlier list.
     * The cursor is always closed, and an empty cursor leaves both new lists empty.
     */
    public static Map<String, List<DocumentEntry>> groupByStatus(Cursor data, String[] groupByStatusHeaders, List<DocumentEntry> allDocuments) {
        Map<String, List<DocumentEntry>> groupedDocumentEntries = new HashMap<String, List<DocumentEntry>>();
        List<DocumentEntry> downloadedDocuments = new ArrayList<DocumentEntry>();
        List<DocumentEntry> notDownloadedDocuments = new ArrayList<DocumentEntry>();
        groupedDocumentEntries.put(groupByStatusHeaders[0], allDocuments);
        groupedDocumentEntries.put(groupByStatusHeaders[1], downloadedDocuments);
        groupedDocumentEntries.put(groupByStatusHeaders[2], notDownloadedDocuments);

        try {
            if (data.getCount() != 0) {
                data.moveToFirst();
                int slugColumnIndex = data.getColumnIndex("slug");
                final int nameColumnIndex = data.getColumnIndex("name");
                final int publishedDateColumnIndex = data.getColumnIndex("published");
                int itemSourceColumnIndex = data.getColumnIndex("contentsource");
                int userColumnIndex = data.getColumnIndex("user");
                final int imageUrlColumnIndex = data.getColumnIndex("imageurl");
                int downloadStatusColumnIndex = data.getColumnIndex("downloadstatus");
                int docTypeColumnIndex = data.getColumnIndex("docType");
                int fileSizeColumnIndex = data.getColumnIndex("filesize");
                // As in listFromCursor, source and user come from the first row only and are
                // shared by all entries.
                String itemSource = data.getString(itemSourceColumnIndex);
                String itemSlug = data.getString(userColumnIndex);
                do {
                    DocumentEntry document = new DocumentEntry(data.getString(nameColumnIndex), data.getString(imageUrlColumnIndex), AppUtils.formatRelativeTime(data
                            .getLong(publishedDateColumnIndex)));
                    DownloadStatus downloadStatus = DownloadStatus.getByCode(data.getInt(downloadStatusColumnIndex));
                    document.setDownloadStatus(downloadStatus);
                    document.setDocType(DocumentType.valueOf(data.getInt(docTypeColumnIndex)));
                    document.setFileSize(data.getLong(fileSizeColumnIndex));
                    document.setItemId(ItemId.ofSlugs(data.getString(slugColumnIndex), itemSource, itemSlug));

                    // A row whose status is not one of the four named cases, such as UNKNOWN, goes
                    // into neither list and is only logged.
                    switch (downloadStatus) {
                        case SUCCEEDED:
                            downloadedDocuments.add(document);
                            break;
                        case NO_SPACE:
                        case FAILED:
                        case UNAUTHENTICATED:
                            notDownloadedDocuments.add(document);
                            break;
                        default:
                            Logger.createDefault().logDebug("Wrong download status in MediaManagerFragment.onLoadFinished = " + downloadStatus);
                            break;
                    }
                } while (data.moveToNext());
            }
        } finally {
            // Closed here even when a row throws, so the caller's cursor is finished after this
            // call.
            data.close();
        }
        return groupedDocumentEntries;
    }

    public String getName() {
        return name;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDocType(DocumentType docType) {
        this.docType = docType;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setItemId(ItemId itemId) {
        this.itemId = itemId;
    }

    public String getPublished() {
        return published;
    }


    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public DocumentType getDocType() {
        return docType;
    }

    /**
     * Compares only name, image URL and published text, so entries with different ItemIds,
     * statuses or sizes can still be equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof DocumentEntry) {
            DocumentEntry otherEntry = (DocumentEntry) other;
            return AppUtils.isEqual(imageUrl, otherEntry.imageUrl) && AppUtils.isEqual(published, otherEntry.published) && AppUtils.isEqual(name, otherEntry.name);
        }
        return false;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Adds each field's hash times its prime to 103, or adds 1 when that field is null. With all
     * three fields null the result is 103 + 1 + 1 + 1 = 106. Equal entries share the three fields,
     * so their codes match.
     */
    @Override
    public int hashCode() {
        int code = 103;
        code = code + (name != null ? name.hashCode() * 7 : 1);
        code = code + (published != null ? published.hashCode() * 17 : 1);
        code = code + (imageUrl != null ? imageUrl.hashCode() * 23 : 1);
        return code;
    }

    public String getItemIdValue() {
        return itemId.getContentSourceSlug();
    }

    public String getItemIdSlug() {
        return itemId.getUser();
    }

    public ItemId getItemId() {
        return itemId;
    }

}
