/*
 * Stores catalog items in the cse table and per-user download records in the episodemedia table,
 * reading and writing through the database that the DatabaseManager supplies. The save methods
 * (saveItem, saveEpisode, saveDocument, saveChannel) each fill a ContentValues and pass it to
 * updateOrInsertCse, which updates the row matching five key columns or inserts a new one inside a
 * transaction. Query methods build parameterized SQL and either return a Cursor that the caller
 * must close or read one object and close the cursor themselves. Clearing, pruning, deleting and
 * bookmark updates are wrapped in runnables and handed to DatabaseManager.execute. The settings
 * field is shared state across saveItem calls and caches the device settings of the last content
 * source seen.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;
import android.text.format.DateUtils;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.ItemType;
import com.zenveria.android.errors.ItemNotSupportedException;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.pieces.Piece;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Rows in cse are told apart by a type code: this class writes 0 for channels, 2 for episodes and
 * 3 for documents, and its queries filter on those same literals.
 */
class ContentStore extends BaseDao {
    static final Logger LOG = Logger.createNamed(ContentStore.class.getSimpleName());

    /**
     * SQL fragment that limits rows to those whose doctype column equals the image type's string
     * id, embedded as a quoted literal.
     */
    static final String IMAGE_DOCTYPE_FILTER = "doctype='" + DocumentType.IMAGE.getStringId() + '\'';

    /**
     * Every column is qualified with the alias c, so WHERE and ORDER BY text appended to this
     * select must use c. prefixes.
     */
    private static final String CSE_SELECT = "select " + CursorReader.qualifyColumns("c", CursorReader.ALL_COLUMNS) + " from cse as c";

    /**
     * Bind the content source first and the user second. The isNew>0 test keeps only rows still
     * flagged as new.
     */
    private static final String CHILD_WHERE_CLAUSE = " WHERE " + "contentsource" + "=?" + " AND " + "user" + "=?" + " AND " + "isNew" + ">0";

    /**
     * Joins each media row to its catalog row by slug. A media row whose contentsource or user is
     * '###' matches cse rows of any source or user. Because it is a LEFT JOIN, media rows with no
     * catalog row still appear, with null c columns.
     */
    private static final String EPISODE_MEDIA_SELECT = "select em." + "contentsource" + " as " + "contentsource" + ", em._id" +
            " as _id, em.slug as slug, c.name as name," +
            " em.url as url, c.published, em.downloadcompletestatus as downloadcompletestatus, " +
            " em.filesize as filesize, em." + "downloadstatus" + " as " + "downloadstatus" + ", c." + "imageurl" + " as " + "imageurl" + ", " +
            " em.user as user, em." + "type" + " as " + "type" + ", em.docType as docType from " + "episodemedia" + " em LEFT JOIN " + "cse" + " c ON (" +
            "(c.slug=em.slug AND (c.contentsource=em.contentsource or em.contentsource='###') AND(c.user=em.user or em.user='###'))" +
            ')';

    /**
     * Selects downloads still in progress (LOADING or REQUESTING). The WHERE clause is left open
     * so queryWithFilter can append further "and" conditions.
     */
    private static final String LOADING_QUERY = EPISODE_MEDIA_SELECT + " WHERE (em." + "downloadstatus" + '=' + DownloadStatus.LOADING.code() + " or em." +
            "downloadstatus" + '=' + DownloadStatus.REQUESTING.code() + ')';
    /**
     * Selects downloads in an end state: succeeded, failed, no space or unauthenticated.
     */
    private static final String FINISHED_QUERY = EPISODE_MEDIA_SELECT + " WHERE (em." + "downloadstatus" + "=" + DownloadStatus.SUCCEEDED.code() + " or em." +
            "downloadstatus" + "=" + DownloadStatus.FAILED.code() + " or em." + "downloadstatus" + "=" + DownloadStatus.NO_SPACE.code() + " or em." +
            "downloadstatus" + "=" + DownloadStatus.UNAUTHENTICATED.code() + ')';
    /**
     * Device settings for the content source most recently saved. saveItem reloads them when the
     * source changes, and the field stays null if the manager returns null.
     */
    private DeviceSettings settings;
    final DatabaseManager manager;

    /**
     * The base class receives the manager's database, which every query here uses as db. The
     * manager is kept for loading device settings.
     */
    public ContentStore(DatabaseManager manager) {
        super(manager.getDatabase());
        this.manager = manager;
    }

    /**
     * The isNew decision, worked through: with a position 10 days before now, (now - position) /
     * DAY_IN_MILLIS gives 10, and with newBannersActiveDays at 7, 10 > 7 stores isNew false. When
     * isNew is left unset, an insert in updateOrInsertCse marks the row new and an update keeps
     * the stored flag.
     */
    private void saveItem(Piece piece, int type, ContentValues values) {
        // A null piece.contentSource never equals the cached slug, so it triggers a reload with
        // null.
        if (settings == null || !settings.getContentSourceSlug().equals(piece.contentSource))
            settings = manager.loadDeviceSettings(piece.contentSource);
        // Items not marked as not-new can only expire through the settings check. Without settings
        // they keep whatever flag the row already has.
        if (!piece.isNotNew() && settings != null) {
            final long now = System.currentTimeMillis();
            final long timeToExpire = (now - piece.getPosition()) / DateUtils.DAY_IN_MILLIS;
            if (timeToExpire > settings.getNewBannersActiveDays())
                values.put("isNew", Boolean.FALSE);
        } else if (piece.isNotNew()) values.put("isNew", Boolean.FALSE);
        // A null source is stored as "__zenveria__". saveChannel and findFirstEpisode use the same
        // fallback, so writes and reads agree.
        final String contentSource = piece.contentSource != null ? piece.contentSource : "__zenveria__";
        // Shared asset columns are filled first. Any put below with the same key replaces the
        // earlier value.
        Asset.fillContentValues(piece, values);
        values.put("name", piece.title);
        values.put("description", piece.subtitle);
        final long pieceDate = piece.getDate();
        // A zero date means no date. The column is left out, so an update keeps the stored value.
        if (pieceDate != 0L)
            values.put("published", String.valueOf(pieceDate));
        // Fields map to columns as written here: the description field goes to imageurl, and the
        // subtitle goes to description.
        values.put("imageurl", piece.description);
        values.put("userrating", piece.userRating);
        values.put("favoritetype", piece.favoriteType);
        // The purchase flag is written only together with a pay-per-view model. Otherwise both
        // columns keep their stored values on update.
        if (piece.ppvModel != null) {
            values.put("ppvmodel", piece.ppvModel);
            values.put("ispurchased", piece.purchased ? 1 : 0);
        }
        values.put("role", piece.primary ? 1 : 0);
        values.put("updatetime", piece.getTimestamp());
        values.put("createdAt", piece.getPosition());
        // The versionhash column takes the piece's content type value.
        values.put("versionhash", piece.getContentType());
        values.put("webSiteUrl", piece.getWebSiteUrl());
        // The statusLabel column is filled from the thumbnail URL and only when it is non-null, so
        // a missing value never clears a stored label.
        final String statusLabel = piece.getThumbnailUrl();
        if (statusLabel != null)
            values.put("statusLabel", statusLabel);
        values.put("doctype", piece.getDocumentType().getStringId());
        // A zero or negative sort order leaves the stored sortorder untouched.
        final int sortOrder = piece.getSortOrder();
        if (sortOrder > 0) {
            values.put("sortorder", sortOrder);
        }
        // Unlike the optional columns above, the watermark is always written. A null is stored
        // explicitly so a removed watermark clears the column, and the cast picks the String
        // overload of put.
        final WatermarkInfo w = piece.getWatermarkInfo();
        if (w != null) {
            values.put("watermarkInfo", w.toJson());
        } else {
            values.put("watermarkInfo", (String) null);
        }
        // The app context serves as the user key. The type code is part of the row key, so the
        // same slug can exist as different types.
        updateOrInsertCse(contentSource, piece.slug, piece.getAppContext(), piece.parentSlug, type, values);
    }

    /**
     * Returns every row whose parent is the given item, for the item's user and content source,
     * ordered by sortorder. The arguments are added in placeholder order: parent slug, user,
     * content source. The caller owns and must close the cursor.
     */
    private Cursor queryItemChildren(final ItemId itemId) {
        final StringBuilder where = new StringBuilder(150);
        final ArrayList<String> selectionArgs = new ArrayList<String>();
        where.append("c.").append("parentslug").append("=?");
        selectionArgs.add(itemId.getItemSlug());
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append("c.").append("user").append("=?");
        selectionArgs.add(itemId.getUser());
        where.append(" AND ").append("c.").append("contentsource").append("=?");
        selectionArgs.add(itemId.getContentSourceSlug());
        // SELECT_ALL is expected to alias cse as c, since the WHERE text uses c. prefixes.
        StringBuilder query = new StringBuilder(200).append(CursorReader.SELECT_ALL)
                .append(" where ")
                .append(where)
                .append(" order by c.").append("sortorder");
        return db.rawQuery(query.toString(), CursorReader.toArray(selectionArgs));
    }

    /**
     * Find first item in the specified channel (in a list excluding channels)
     *
     * @param channelId channel id
     * @return first item in the channel
     */
    public ItemId findFirstItemId(ChannelId channelId) {
        final ArrayList<String> where = new ArrayList<String>();
        final StringBuilder query = new StringBuilder(150);
        query.append("c.").append("parentslug").append("=?");
        where.add(channelId.getChannelSlug());

        // Types 2 and 3 are episodes and documents, so channels (type 0) are skipped.
        query.append(" AND (c.type=2 OR c.type=3)");
        query.append(" AND c.").append("user").append("=?");
        where.add(channelId.getUser());
        query.append(" AND c.").append("contentsource").append("=?");
        where.add(channelId.getContentSourceSlug());

        // KEY_COLUMNS are read by position, and columns 0 to 2 go to ItemId.ofSlugs in that order.
        // Ordering by sortorder makes the first row the lowest sort order.
        final StringBuilder sb = new StringBuilder(200)
                .append("select " + CursorReader.qualifyColumns("c", CursorReader.KEY_COLUMNS) + " from cse c")
                .append(" where ").append(query)
                .append(" order by c.").append("sortorder");
        final Cursor cursor = db.rawQuery(sb.toString(), CursorReader.toArray(where));
        // Any failure while reading is logged and null is returned. The cursor is closed on every
        // path.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return ItemId.ofSlugs(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        } catch (Exception e) {
            LOG.logException(e);
        } finally {
            cursor.close();
        }

        return null;
    }

    // finds the first episode directly under the given parent
    public Episode findFirstEpisode(ItemId genreId) {
        final ArrayList<String> where = new ArrayList<String>();
        final StringBuilder query = new StringBuilder(150);
        query.append("c.").append("parentslug").append("=?");
        where.add(genreId.getItemSlug());
        query.append(" AND c.type=2");

        // With a null user, the user condition is dropped, so episodes of any user can match.
        if (genreId.getUser() != null) {
            query.append(" AND ");
            query.append("c.").append("user").append("=?");
            where.add(genreId.getUser());
        }

        // The content source condition is always present, falling back to the default source used
        // when saving.
        query.append(" AND ");
        query.append("c.").append("contentsource").append("=?");
        if (genreId.getContentSourceSlug() != null) {
            where.add(genreId.getContentSourceSlug());
        } else {
            where.add("__zenveria__");
        }

        final StringBuilder sb = new StringBuilder(200);
        sb.append(CursorReader.SELECT_ALL);
        sb.append(" where ").append(query);
        sb.append(" order by c.").append("sortorder");

        final Cursor cursor = db.rawQuery(sb.toString(), CursorReader.toArray(where));
        Episode episode = null;
        try {
            if (cursor.moveToFirst()) {
                episode = Episode.fromCursor(cursor);
            }
        } catch (Exception e) {
            // Read failures are logged verbosely and the method returns null, the same as when no
            // episode is found.
            LOG.logVerbose("DatabaseManager.getFirstChildEpisodeForChannel()" + e);
        } finally {
            cursor.close();
        }
        return episode;
    }

    /**
     * Collects the distinct parent slugs of rows still flagged as new for this source and user,
     * each wrapped as a ChannelId in the same context. No matches gives an empty set.
     */
    Collection<ChannelId> findChannelIds(ContextId context) {
        Cursor cursor = null;
        try {
            // The arguments follow CHILD_WHERE_CLAUSE order: content source, then user.
            cursor = db.rawQuery("SELECT DISTINCT " + "parentslug" + " FROM " + "cse" + CHILD_WHERE_CLAUSE, new String[]{context.getContentSourceSlug(), context.getUser()});
            final Collection<ChannelId> channelIds = new HashSet<ChannelId>(cursor.getCount());
            int parentSlugCol = cursor.getColumnIndex("parentslug");
            while (cursor.moveToNext()) {
                final String parentSlug = cursor.getString(parentSlugCol);
                channelIds.add(ChannelId.of(parentSlug, context));
            }
            return channelIds;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Picks episodemedia rows for the erase category. ALL adds no status filter, FINISHED matches
     * only SUCCEEDED, and FAILED matches FAILED or NO_SPACE. Any constant not listed throws. The
     * caller closes the returned cursor.
     */
    public Cursor queryForErase(final ClearDownloaderEvent.EraseEvent eraseEvent, ContextId contextId) {
        final StringBuilder sql = new StringBuilder(CursorReader.WHERE_USER_SOURCE);
        switch (eraseEvent) {
            case ALL:
                break;
            case FINISHED:
                sql.append(" and ").append("downloadstatus")
                        .append('=').append(DownloadStatus.SUCCEEDED.code());
                break;
            case DOWNLOADING:
                sql.append(" and (").append("downloadstatus")
                        .append('=').append(DownloadStatus.LOADING.code())
                        .append(" or ").append("downloadstatus")
                        .append('=').append(DownloadStatus.REQUESTING.code())
                        .append(')');
                break;
            case FAILED:
                sql.append(" and (").append("downloadstatus")
                        .append('=').append(DownloadStatus.FAILED.code())
                        .append(" or ").append("downloadstatus")
                        .append('=').append(DownloadStatus.NO_SPACE.code())
                        .append(')');
                break;
            default:
                throw new RuntimeException("Unsupported EraseEvent = " + eraseEvent);
        }
        // The arguments bind user first and content source second, to fill the two placeholders in
        // WHERE_USER_SOURCE.
        return db.query("episodemedia", null, sql.toString(), new String[]{contextId.getUser(), contextId.getContentSourceSlug()}, null, null, null);
    }

    /**
     * Returns the episode and document rows directly under parentSlug for this user and source,
     * ordered by sortorder. The caller closes the cursor.
     */
    public Cursor queryChannelChildren(ContextId contextId, String parentSlug) {
        final StringBuilder where = new StringBuilder(150);
        where.append("(c.type=2 OR c.type=3)");
        final ArrayList<String> args = new ArrayList<String>();
        where.append(" AND c.").append("parentslug").append("=?");
        args.add(parentSlug);
        where.append(" AND c.").append("user").append("=?");
        args.add(contextId.getUser());
        where.append(" AND c.").append("contentsource").append("=?");
        args.add(contextId.getContentSourceSlug());
        final StringBuilder sql = new StringBuilder(200)
                .append(CSE_SELECT)
                .append(" where ").append(where)
                .append(" order by c.").append("sortorder");
        return db.rawQuery(sql.toString(), CursorReader.toArray(args));
    }

    /**
     * Finds the nearest row under the same parent by sortorder, of any type. Example: with sort
     * order 5, forward runs "sortorder>5 asc" and returns the next higher row, such as 6. Backward
     * runs "<5 desc" and returns 4. No neighbour gives an empty cursor.
     */
    public Cursor queryDocumentSiblings(Document document, boolean forward) {
        final String order;
        final String op;
        final int sortOrder = document.getSortOrder();
        if (forward) {
            op = ">?";
            order = " asc ";
        } else {
            op = "<?";
            order = " desc ";
        }
        // The argument order must match the placeholders: sortorder, parent slug, user (the app
        // context), content source.
        final String[] args = new String[]{
                String.valueOf(sortOrder)
                , document.parentSlug
                , document.getAppContext()
                , document.contentSource};
        final StringBuilder sb = new StringBuilder(175);
        sb.append("select ").append("*")
                .append(" from ").append("cse")
                .append(" where ").append("sortorder").append(op)
                .append(" AND ").append("parentslug").append("=?")
                .append(" AND ").append("user").append("=?")
                .append(" AND ").append("contentsource").append("=?")
                .append(" ORDER BY ").append("sortorder").append(order)
                .append(" LIMIT 1");
        return db.rawQuery(sb.toString(), args);
    }

    /**
     * Same neighbour search, restricted to episodes (type 2). With firstOnly false, it returns all
     * later or all earlier episodes, nearest first.
     */
    public Cursor queryEpisodeSiblings(Episode episode, boolean forward, boolean firstOnly) {
        final String order;
        final String op;
        final int sortOrder = episode.getSortOrder();
        if (forward) {
            op = ">?";
            order = " asc ";
        } else {
            op = "<?";
            order = " desc ";
        }
        final String[] args = new String[]{
                String.valueOf(sortOrder)
                , episode.parentSlug
                , episode.getAppContext()
                , episode.contentSource};
        final StringBuilder sb = new StringBuilder(175);
        sb.append("select ").append("*")
                .append(" from ").append("cse")
                .append(" where ")
                .append("type=2")
                .append(" AND ")
                .append("sortorder").append(op)
                .append(" AND ").append("parentslug").append("=?")
                .append(" AND ").append("user").append("=?")
                .append(" AND ").append("contentsource").append("=?")
                .append(" ORDER BY ").append("sortorder").append(order);
        if (firstOnly) {
            sb.append(" LIMIT 1");
        }
        return db.rawQuery(sb.toString(), args);
    }


    /**
     * The work runs in a ClearCseRunnable passed to DatabaseManager.execute, so when it runs
     * depends on that executor. The same holds for the other methods here that call execute.
     */
    public void clearCse() {
        DatabaseManager.execute(new ClearCseRunnable(this));
    }

    public void eraseEntries(ContextId contextId, String userKey, Collection<String> slugs, MediaEntryListener listener) {
        DatabaseManager.execute(new PruneCseRunnable(this, contextId, userKey, slugs, listener));
    }

    /**
     * Marks the matching media rows ERASED instead of deleting them. The listener sees each
     * matching entry before the update. An empty list does nothing, which also avoids building an
     * empty "IN ()".
     */
    public void eraseMediaEntries(final ContextId contextId, final List<String> slugs, MediaEntryListener listner) {
        if (!slugs.isEmpty()) {
            final StringBuilder slugParams = new StringBuilder(slugs.size() * 2);
            // Layout for 3 slugs: the array is [source, user, s1, s2, s3] and slugParams is
            // "?,?,?", matching the placeholder order in whereQuery.
            final String[] sourceUser = new String[slugs.size() + 2];
            sourceUser[0] = contextId.getContentSourceSlug();
            sourceUser[1] = contextId.getUser();
            for (int i = 0; i < slugs.size(); i++) {
                if (i > 0) {
                    slugParams.append(',');
                }
                slugParams.append('?');
                sourceUser[i + 2] = slugs.get(i);
            }
            // The literal '###' inside each IN list also matches rows stored with the wildcard
            // source or user.
            final String whereQuery = "contentsource" + " IN (?,'###') AND " + "user" + " IN (?,'###') AND " + "slug" + " IN (" + slugParams + ')';
            if (listner != null) {
                final Cursor cursor = db.query("episodemedia", null, whereQuery, sourceUser, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        MediaEntry m = MediaEntry.fromCursor(cursor, null, false, false);
                        listner.onMediaEntry(m);
                    }
                } finally {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put("downloadstatus", DownloadStatus.ERASED.code());
            db.update("episodemedia", values, whereQuery, sourceUser);
        }
    }

    /**
     * Documents are stored as type 3 rows.
     */
    public void saveDocument(Document document) {
        final ContentValues values = new ContentValues();
        saveItem(document, 3, values);
    }

    /**
     * Type 2 rows. The episode-only columns are put first and are kept when saveItem
     * upserts.
     */
    public void saveEpisode(Episode episode) {
        final ContentValues values = new ContentValues();
        values.put("deliveryModel", episode.getDeliveryModel().getStringId());
        values.put("broadcastState", episode.getBroadcastState());
        saveItem(episode, 2, values);
    }

    /**
     * A plain insert with no check for an existing row. lastused is stamped with the current time.
     * A negative file size is omitted, so the column takes its default.
     */
    public void insertMediaEntry(MediaEntry en) {
        ContentValues values = new ContentValues();
        values.put("slug", en.slug);
        values.put("contentsource", en.contentSource);
        values.put("user", en.user);
        values.put("bookmark", en.getBookmark());
        values.put("duration", en.getDuration());
        if (en.getFileSize() >= 0)
            values.put("filesize", en.getFileSize());
        values.put("storeType", en.getStoreType().getIntegerId());
        values.put("url", en.getUrl());
        values.put("downloadstatus", en.getDownloadStatus().code());
        values.put("downloadcompletestatus", en.getDownloadCompleteStatus());
        values.put("lastused", System.currentTimeMillis());
        values.put("type", en.getType());
        values.put("hasSecureContent", en.hasSecureContent());
        values.put("retryCount", en.getRetryCount());
        values.put("launched", en.isLaunched());
        db.insert("episodemedia", null, values);
    }

    /**
     * Channels are stored as type 0 rows. A sort order of zero is written here, unlike saveItem,
     * which skips values that are not positive.
     */
    public void saveChannel(Channel channel) {
        final String contentSource = channel.contentSource != null ? channel.contentSource : "__zenveria__";
        final ContentValues cv = new ContentValues();
        cv.put("name", channel.title);
        cv.put("imageurl", channel.description);
        if (channel.sortOrder >= 0) {
            cv.put("sortorder", channel.sortOrder);
        }
        cv.put("count", channel.getCount());
        cv.put("description", channel.subtitle);
        cv.put("updatetime", channel.getTimestamp());
        cv.put("createdAt", channel.getPosition());
        cv.put("versionhash", channel.getContentType());
        cv.put("autoStart", channel.isAutoStart() ? 1 : 0);
        cv.put("viewHint", channel.getViewHint());
        cv.put("viewHintType", channel.getViewHintType());
        cv.put("listViewHint", channel.getListViewHint());
        // Channels are never marked new, so the insert default of true in updateOrInsertCse does
        // not apply to them.
        cv.put("isNew", false);
        updateOrInsertCse(contentSource, channel.slug, channel.getAppContext(), channel.parentSlug, 0, cv);
    }

    public void deleteCseByUser(String slug, String userKey) {
        // The runnable takes userKey before slug, the reverse of this method's parameter order.
        DatabaseManager.execute(new DeleteCseByUserRunnable(this, userKey, slug));
    }

    /**
     * Upserts a cse row keyed by slug, source, user, parent and type. It updates first, and if no
     * row matched, adds the five key columns to the same ContentValues and inserts. The caller's
     * ContentValues is therefore modified.
     */
    void updateOrInsertCse(final String contentSource, final String slug, final String user, final String parentSlug, final int type, final ContentValues cv) {
        final String[] args = CursorReader.arrayOf(slug, contentSource, user, parentSlug, Integer.toString(type));
        db.beginTransaction();
        try {
            final String whereClause = "slug" + "=? AND " + "contentsource" + "=? and " + "user" + "=? and " + "parentslug" + "=? and " + "type" + "=?";
            final int rowsUpdated = db.update("cse", cv, whereClause, args);
            if (rowsUpdated <= 0) {
                cv.put("slug", slug);
                cv.put("contentsource", contentSource);
                cv.put("user", user);
                cv.put("parentslug", parentSlug);
                cv.put("type", type);
                // isNew defaults to true only on insert. An update without isNew keeps the stored
                // flag.
                if (!cv.containsKey("isNew"))
                    cv.put("isNew", true);
                final long row = db.insertOrThrow("cse", null, cv);
                if (row == -1) {
                    LOG.logVerbose("Can't insert CSE");
                }
            }
            // On an SQLException this line is skipped and the error is logged, so endTransaction
            // rolls back the whole upsert.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LOG.logVerbose("DatabaseManager.updateOrInsertCSE() slug=? AND contentsource=? and user=? and parentslug=? and type=? : " + Arrays.toString(args));
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows updated, which is 0 when nothing matched. Rows whose source or
     * user is '###' match any source or user.
     */
    public int updateMediaEntry(MediaEntry en) {

        ContentValues values = new ContentValues();
        values.put("bookmark", en.getBookmark());
        if (en.getFileSize() >= 0)
            values.put("filesize", en.getFileSize());
        values.put("downloadstatus", en.getDownloadStatus().code());
        values.put("downloadcompletestatus", en.getDownloadCompleteStatus());
        values.put("duration", en.getDuration());
        values.put("storeType", en.getStoreType().getIntegerId());
        values.put("url", en.getUrl());
        values.put("lastused", System.currentTimeMillis());
        values.put("type", en.getType());
        values.put("docType", en.getDocType().getIntegerId());
        values.put("hasSecureContent", en.hasSecureContent());
        values.put("retryCount", en.getRetryCount());
        values.put("launched", en.isLaunched());
        return db.update("episodemedia", values, "(" + "contentsource" + "=? OR " + "contentsource" + "='###') and " + "slug" + "=? and (" + "user" + "=? or " + "user" + "='###')"
                , CursorReader.arrayOf(en.contentSource, en.slug, en.user));
    }

    /**
     * A channel slug can appear under several parents. The first row whose parent is not the root
     * placeholder is returned. If every row sits under the placeholder, the last one read is
     * returned, and no rows gives null.
     */
    public Channel findChannel(ChannelId channelId) {
        Channel c = null;
        final Cursor cursor = db.query("cse", null, "slug" + "=? AND " + "contentsource" + "=? and " + "user" + "=?",
                new String[]{channelId.getChannelSlug(), channelId.getContentSourceSlug(), channelId.getUser()}, null, null, null);
        try {
            // skip rows whose parent is the root channel placeholder
            while (cursor.moveToNext()) {
                c = Channel.fromCursor(cursor);
                if (!"@@@ROOT_CHANNEL_PARENT_NAME@@@".equals(c.parentSlug))
                    break;
            }
        } finally {
            cursor.close();
        }
        return c;
    }

    Cursor queryLoading(ContextId contextId) {
        return queryWithFilter(contextId, LOADING_QUERY);
    }


    /**
     * Appends conditions on the joined cse columns, bound as source then user. Media rows with no
     * catalog row have null c columns, so these equality tests exclude them.
     */
    Cursor queryWithFilter(final ContextId contextId, String query) {
        StringBuilder buff = new StringBuilder(query)
                .append(" and c.").append("contentsource").append("=?")
                .append(" and c.").append("user").append("=?")
                .append(" order by c.sortorder");
        return db.rawQuery(buff.toString(), CursorReader.arrayOf(contextId.getContentSourceSlug(), contextId.getUser()));
    }

    /**
     * A null WHERE clause removes every media row for all users and sources.
     */
    public void deleteAllMediaEntries() {
        db.delete("episodemedia", null, null);
    }

    public void removeItem(ItemId itemId) {
        DatabaseManager.execute(new DeleteCseItemRunnable(this, itemId));
    }

    /**
     * Finds an episode (type 2) by exact slug, source and user. Read errors are swallowed and give
     * null.
     */
    public Episode findEpisode(final ItemId itemId) {
        Episode episode = null;
        final Cursor cursor = db.query("cse", null, "slug" + "=? AND " + "contentsource" + "=? and " + "user" + "=? and " + "type" + "=" + 2
                , CursorReader.arrayOf(itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUser()), null, null, null);
        try {
            if (cursor.moveToFirst()) {
                episode = Episode.fromCursor(cursor);
            }
        } catch (Exception ex) {
        } finally {
            cursor.close();
        }
        return episode;
    }

    Cursor queryFinished(final ContextId contextId) {
        return queryWithFilter(contextId, FINISHED_QUERY);
    }

    public void resetAll() {
        DatabaseManager.execute(new ClearAllRunnable(this));
    }

    public void updateBookmark(MediaEntry entry) {
        DatabaseManager.execute(new UpdateBookmarkRunnable(this, entry));
    }

    /**
     * count(*) always yields one row. Only SUCCEEDED rows with an exact source and user count, so
     * '###' rows are not included.
     */
    int countSucceeded(final ContextId contextId) {
        int val = 0;
        Cursor c = null;
        try {
            c = db.rawQuery("Select count(*) from " + "episodemedia" + " WHERE (" + "downloadstatus" + "=" + DownloadStatus.SUCCEEDED.code() + ") and " + "contentsource" + "=? and " + "user" + "=?",
                    CursorReader.arrayOf(contextId.getContentSourceSlug(), contextId.getUser()));
            c.moveToFirst();
            if (c.getCount() > 0 && c.getCount() > 0) {
                val = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return val;
    }

    /**
     * Finds a document (type 3). Errors give null, as in findEpisode.
     */
    public Document findDocument(final ItemId itemId) {
        Document document = null;
        final Cursor cursor = db.query("cse", null, "slug" + "=? AND " + "contentsource" + "=? and " + "user" + "=? and " + "type" + "=" + 3
                , CursorReader.arrayOf(itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUser()), null, null, null);
        try {
            if (cursor.moveToFirst()) {
                document = Document.fromCursor(cursor);
            }
        } catch (Exception ex) {
        } finally {
            cursor.close();
        }
        return document;
    }

    /**
     * Counts the failed end states: FAILED, NO_SPACE and UNAUTHENTICATED.
     */
    int countFailed(final ContextId deviceContext) {
        int val = 0;
        Cursor c = null;
        try {
            c = db.rawQuery("Select count(*) from " + "episodemedia" + " WHERE (" + "downloadstatus" + "=" + DownloadStatus.FAILED.code() + " or " + "downloadstatus" + "=" + DownloadStatus.NO_SPACE.code() + " or " + "downloadstatus" + "=" + DownloadStatus.UNAUTHENTICATED.code() + ") and " + "contentsource" + "=? and " + "user" + "=?",
                    CursorReader.arrayOf(deviceContext.getContentSourceSlug(), deviceContext.getUser()));
            c.moveToFirst();
            if (c.getCount() > 0 && c.getCount() > 0) {
                val = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return val;
    }

    /**
     * simpleQueryForString throws when no row exists. That exception is caught, so a missing item
     * yields null, and with several matching rows the first is used.
     */
    public String getImageUrl(ItemId itemId) {
        final SQLiteStatement sq = db.compileStatement("select " + "imageurl" + " from " + "cse" + " where " + "slug" + "=? AND " + "contentsource" + "=? and " + "user" + "=?");
        sq.bindString(1, itemId.getItemSlug());
        sq.bindString(2, itemId.getContentSourceSlug());
        sq.bindString(3, itemId.getUser());
        String completeImageUrl = null;
        try {
            completeImageUrl = sq.simpleQueryForString();
        } catch (Exception e) {
        } finally {
            sq.close();
        }
        return completeImageUrl;
    }

    /**
     * The six statuses combine the loading and finished sets, so ERASED rows are not counted.
     */
    int countAllDownloads(final ContextId deviceContext) {
        int val = 0;
        Cursor c = null;
        try {
            c = db.rawQuery("Select count(*) from " + "episodemedia" + " WHERE (" + "downloadstatus" + "=" + DownloadStatus.SUCCEEDED.code() + " or " + "downloadstatus" + "=" + DownloadStatus.FAILED.code() + " or " + "downloadstatus" + "=" + DownloadStatus.NO_SPACE.code() + " or " + "downloadstatus" + "=" + DownloadStatus.UNAUTHENTICATED.code() + " or " + "downloadstatus" + "=" + DownloadStatus.LOADING.code() + " or " + "downloadstatus" + "=" + DownloadStatus.REQUESTING.code() + ") and " + "contentsource" + "=? and " + "user" + "=?",
                    CursorReader.arrayOf(deviceContext.getContentSourceSlug(), deviceContext.getUser()));
            c.moveToFirst();
            if (c.getCount() > 0 && c.getCount() > 0) {
                val = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return val;
    }

    /**
     * Matches the exact source and user or the '###' wildcard rows. The caller closes the cursor.
     */
    public Cursor queryMediaEntries(ItemId itemId) {
        return db.query("episodemedia", null, "(" + "contentsource" + "=? OR " + "contentsource" + "='###') and " + "slug" + "=? and (" + "user" + "=? or " + "user" + "='###')",
                CursorReader.arrayOf(itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUser()), null, null, null);
    }

    /**
     * Exact match only, with no wildcard. A missing row leaves the bookmark at 0.
     */
    public long getBookmark(ItemId itemId) {
        final SQLiteStatement sq = db.compileStatement("select " + "bookmark" + " from " + "episodemedia" + " where " + "slug" + "=? AND " + "contentsource" + "=? and " + "user" + "=?");
        sq.bindString(1, itemId.getItemSlug());
        sq.bindString(2, itemId.getContentSourceSlug());
        sq.bindString(3, itemId.getUser());
        long bookmark = 0;
        try {
            bookmark = sq.simpleQueryForLong();
        } catch (Exception e) {
        } finally {
            sq.close();
        }
        return bookmark;
    }

    /**
     * The root channel is stored under the slug "__root__". A null user drops the user condition,
     * and the first matching row is used.
     */
    public Channel findRootChannel(ContextId context) {
        final Cursor cursor;
        if (context.getUser() != null) {
            cursor = db.query("cse", null, "slug=? AND contentsource=? and user=?",
                    new String[]{"__root__", context.getContentSourceSlug(), context.getUser()}, null, null, null);
        } else {
            cursor = db.query("cse", null, "slug=? AND contentsource=?",
                    new String[]{"__root__", context.getContentSourceSlug()}, null, null, null);
        }
        try {
            return (cursor.moveToFirst()) ? Channel.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The children cursor is turned into elements and closed here.
     */
    public List<AbstractElement> listChildren(final ItemId itemId) {
        final Cursor cursor = queryItemChildren(itemId);
        try {
            return CursorReader.readElements(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored type code chooses the reader. An unknown code throws ItemNotSupportedException,
     * and no row returns null. The cast to T is unchecked, so a mismatch surfaces as a
     * ClassCastException at the caller.
     */
    public <T extends AbstractItem> T findItem(ItemId itemId) throws ItemNotSupportedException {
        AbstractItem t = null;
        final Cursor cursor = db.query("cse", null, "slug=? AND contentsource=? and user=?",
                new String[]{itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUser()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final ItemType itemType = ItemType.findById(cursor.getInt(cursor.getColumnIndex("type")), null);
                if (itemType != null) {
                    t = CursorReader.readItem(itemType, cursor);
                } else {
                    throw new ItemNotSupportedException(itemId);
                }
            }
        } finally {
            cursor.close();
        }
        return (T) t;
    }
}
