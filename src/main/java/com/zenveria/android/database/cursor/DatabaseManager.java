/*
 * Stores and reads the app's data in a SQLCipher-encrypted database. open() loads the native
 * libraries, copies any old unencrypted file into an encrypted one, and opens the helper's
 * database with a key derived from a fixed string. Most methods pass straight through to a
 * DatabaseStore that was built with this manager. The rest run SQL directly on the shared database
 * handle against tables such as subscribed_channels, documentformats, supportingitems,
 * bindingmethods, mmpm_pages and contentsources, so open() must run before any of them. A static
 * single-thread executor runs background work in order, and the transaction helpers let callers
 * group several calls into one commit.
 */
package com.zenveria.android.database.cursor;

import android.content.ContentValues;
import android.content.Context;

import com.zenveria.android.Zenveria.PreloaderType;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.Page;
import com.zenveria.android.database.column.MmpmPageColumn;
import com.zenveria.android.database.column.SubscribedChannelsColumn;
import com.zenveria.android.database.store.DatabaseStore;
import com.zenveria.android.database.store.DbRecord;
import com.zenveria.android.database.store.MediaEntryListener;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.errors.ItemNotSupportedException;
import com.zenveria.android.event.ClearDownloaderEvent.EraseEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.BindingMethod;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.DeviceSettings.NotificationType;
import com.zenveria.android.pieces.DeviceSettingsMapper;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.User;
import com.zenveria.android.postaction.Referrer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDoneException;
import net.sqlcipher.database.SQLiteStatement;

public class DatabaseManager {

    private static final Logger logger = Logger.createNamed(DatabaseManager.class.getSimpleName());

    // Derived from the name this class is shipped under, so existing databases stay readable
    private static final String encryptionKey = String.valueOf("com.zenveria.android.database.a.d".hashCode());
    /**
     * Has one worker thread, so runnables given to execute run one at a time in the order
     * submitted; awaitQueuedWrites depends on that order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    /**
     * Replaced by open() whenever the database is missing or closed; isContentSourceMigrated reads
     * a flag from it.
     */
    private DatabaseHelper helper;
    private final DatabaseStore dao;
    /**
     * Null until open() runs; every method that queries or writes directly through this handle
     * needs open() to have been called first.
     */
    private SQLiteDatabase database;

    /**
     * Matches one subscription by SLUG, CHANNEL_SLUG and USER; bind arguments must be in that
     * order, and callers pass {getChannelSlug(), getContentSourceSlug(), user}.
     */
    private static final String subscribedChannelWhere = SubscribedChannelsColumn.SLUG.column() + "=? AND "
            + SubscribedChannelsColumn.CHANNEL_SLUG.column() + "=? AND " + SubscribedChannelsColumn.USER.column() + "=?";

    /**
     * Matches on CHANNEL_SLUG and USER only, so several rows can match; the readers that use it
     * take the first row.
     */
    private static final String subscribedChannelUserWhere = SubscribedChannelsColumn.CHANNEL_SLUG.column() + "=? AND "
            + SubscribedChannelsColumn.USER.column() + "=?";

    /**
     * Selection used by querySupportingItems; it takes one bind argument, the episode slug.
     */
    private String supportingItemWhere = "episodeslug= ?";

    /**
     * Only builds the store, which receives this manager; no database is opened until open() is
     * called.
     */
    public DatabaseManager(Context context) {
        this.context = context;
        dao = new DatabaseStore(this);
    }

    /**
     * Shared by queryNextEpisodes (forward, caller picks firstOnly) and queryPreviousEpisode
     * (backward, first only).
     */
    private Cursor queryEpisodes(Episode episode, boolean forward, boolean firstOnly) {
        return dao.getEpisodeSiblingsCursor(episode, forward, firstOnly);
    }

    /**
     * Does nothing unless the unencrypted file exists. Otherwise it attaches the target file with
     * the key, copies everything with sqlcipher_export, detaches it and deletes the source. Any
     * failure is logged and swallowed, which leaves the source file in place for a later call to
     * try again. The finally block closes the handle when an exception came before the explicit
     * close.
     */
    private static void migrateEncryptedDatabase(Context context, String unsecureName, String secureName, String key)
            throws IOException {
        final File oldFile = context.getDatabasePath(unsecureName);
        if (oldFile.exists()) {
            final File newFile = context.getDatabasePath(secureName);
            // Clears any file left at the target path so the export starts from an empty encrypted
            // database.
            newFile.delete();
            SQLiteDatabase db = null;
            try {
                // open the current db with sqlcipher
                db = new DatabaseHelper(context, unsecureName).getWritableDatabase("");
                db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'",
                        newFile.getAbsolutePath(), key));
                // Copies the schema and all rows of the main database into the attached encrypted
                // one.
                db.rawExecSQL("select sqlcipher_export('encrypted')");
                db.rawExecSQL("DETACH DATABASE encrypted");
                db.close();
                // The source is deleted only after the export and detach succeed; an exception
                // above skips this line.
                oldFile.delete();
            } catch (Exception e) {
                logger.logException(e);
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Queues r on the single worker and returns at once without waiting for it to run.
     */
    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /** Returns once the writes handed to execute before this call have run. */
    public static void awaitQueuedWrites() {
        try {
            // Submits an empty task and blocks on its Future. The worker runs tasks in order, so
            // this task can only finish after every task queued before it.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early, so the earlier queued work may not
            // have finished yet.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.logException(e);
        }
    }

    public int updateExperienced(ItemId itemId, String batchId, String parentSlug, String checkedHash,
                          long parentId, long filePieceId, String checksum) {
        return dao.update(itemId, batchId, parentSlug, checkedHash, parentId, filePieceId, checksum);
    }

    public long insertExperienced(ItemId itemId, String batchId, String parentSlug, String checkedHash,
                                       long parentId, long filePieceId, String checksum, Referrer referrer) {
        return dao.insertExperienced(itemId, batchId, parentSlug, checkedHash, parentId, filePieceId, checksum, referrer);
    }

    public long insertUser(User user) {
        return dao.bindUser(user);
    }

    public long insertListEntry(ContentSource contentSource) {
        return dao.insertContentSource(contentSource);
    }

    /**
     * Returns -1 without writing when either argument is null, which is the same value
     * SQLiteDatabase.insert returns on failure. Otherwise it returns the new row id. It writes
     * directly through the handle, so open() must have run.
     */
    public long insertBindingMethod(String slug, BindingMethod bm) {
        if (slug != null && bm != null) {
            final ContentValues cv = new ContentValues();
            cv.put("contentsourceslug", slug);
            cv.put("method", bm.method);
            cv.put("data", bm.data);
            return database.insert("bindingmethods", null, cv);
        } else {
            return -1L;
        }
    }

    public ItemId findItemIdByChannel(ChannelId channelId) {
        return dao.findItemIdByChannel(channelId);
    }

    public Episode findEpisode(ItemId itemId) {
        return dao.getEpisodeById(itemId);
    }

    public ArrayList<User> findUsers(String contentSourceSlug) {
        return dao.getUsers(contentSourceSlug);
    }

    public List<ItemId> findItemIds(long queueNumber) {
        return dao.getCollectionItems(queueNumber);
    }

    public <T extends DbRecord<T>> List<T> queryList(RowMapper<T> rowMapper, String[] selectionArgs) {
        return dao.queryList(rowMapper, selectionArgs);
    }

    public Cursor queryForErase(EraseEvent event, ContextId contextId) {
        return dao.getEraseCursor(event, contextId);
    }

    public Cursor queryLoading(ContextId contextId) {
        return dao.getLoadingCursor(contextId);
    }

    public Cursor queryByContextAndSlug(ContextId contextId, String slug) {
        return dao.getContextCursorForSlug(contextId, slug);
    }

    public Cursor queryDocumentSibling(Document document, boolean forward) {
        return dao.getDocumentSiblingCursor(document, forward);
    }

    public Cursor queryNextEpisodes(Episode episode, boolean firstOnly) {
        return queryEpisodes(episode, true, firstOnly);
    }

    public Cursor queryMp4MediaMode(String slug, String batchId, String checkedHash, int index, int parentId) {
        return dao.getMp4MediaModeCursor(slug, batchId, checkedHash, index, parentId);
    }

    /**
     * Runs the episode-media backfill in EpisodeMediaMigration on the open handle.
     */
    public void convertEpisodeMedia() {
        EpisodeMediaMigration.convertEpisodeMedia(database);
    }

    public void removeFromCollection(long queueNumber, ItemId excludeSlug) {
        dao.removeFromCollection(queueNumber, excludeSlug);
    }

    public <T extends DbRecord<T>> void saveModel(DbRecord<T> model) {
        dao.saveRecord(model);
    }

    public void eraseEntries(ContextId contextId, String slug, Collection<String> slugs, MediaEntryListener listener) {
        dao.eraseEntries(contextId, slug, slugs, listener);
    }

    public void eraseMediaEntries(ContextId contextId, List<String> slugs, MediaEntryListener listener) {
        dao.eraseMediaEntries(contextId, slugs, listener);
    }

    /**
     * Replaces all pages of one item for one content source and user inside a single transaction:
     * it deletes the old rows, then inserts one row per page. If a step throws before
     * setTransactionSuccessful, endTransaction rolls back and the old pages remain. An empty list
     * leaves the item with no pages.
     */
    public void replacePages(ItemId itemId, List<Page> pages) {
        final SQLiteDatabase db = this.database;
        final String where = MmpmPageColumn.DOCUMENT_SLUG + "=? AND " + MmpmPageColumn.CONTENT_SOURCE_SLUG + "=? AND "
                + MmpmPageColumn.USER_ID + "=?";
        final String[] whereArgs = {itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUser()};

        db.beginTransaction();
        try {
            db.delete("mmpm_pages", where, whereArgs);

            // A single ContentValues is reused: the three key columns are set once, and PAGE_INDEX
            // and PAGE_URL are overwritten on each pass. For example, pages [(0,a),(1,b)] give two
            // rows that share the same three key values.
            final ContentValues cv = new ContentValues();
            cv.put(MmpmPageColumn.DOCUMENT_SLUG.column(), itemId.getItemSlug());
            cv.put(MmpmPageColumn.CONTENT_SOURCE_SLUG.column(), itemId.getContentSourceSlug());
            cv.put(MmpmPageColumn.USER_ID.column(), itemId.getUser());

            for (int i = 0; i < pages.size(); i++) {
                final Page page = pages.get(i);
                cv.put(MmpmPageColumn.PAGE_INDEX.column(), page.getIndex());
                cv.put(MmpmPageColumn.PAGE_URL.column(), page.getUrl());

                db.insert("mmpm_pages", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the subscription row matching channel slug, content source slug and user, and
     * inserts it only when no row was updated, all in one transaction. A SQLException is logged,
     * and because setTransactionSuccessful is then skipped, endTransaction rolls the work back.
     */
    public void upsertSubscribedChannel(SubscribedChannelInfo subscribedChannelInfo, String user) {
        final ContentValues values = new ContentValues();
        // SLUG stores getChannelSlug() and CHANNEL_SLUG stores getContentSourceSlug(). The where
        // arguments below use the same pairing, and getNotificationType and getSubscribedSlug read
        // rows back by CHANNEL_SLUG.
        values.put(SubscribedChannelsColumn.SLUG.column(), subscribedChannelInfo.getChannelSlug());
        values.put(SubscribedChannelsColumn.CHANNEL_SLUG.column(), subscribedChannelInfo.getContentSourceSlug());
        values.put(SubscribedChannelsColumn.NOTIFICATION_TYPE.column(), subscribedChannelInfo.getNotificationType().code());
        values.put(SubscribedChannelsColumn.USER.column(), user);

        database.beginTransaction();
        try {
            final String[] whereArgs = new String[]{subscribedChannelInfo.getChannelSlug(),
                    subscribedChannelInfo.getContentSourceSlug(), user};
            // The && short-circuits, so insertOrThrow runs only when the update changed no rows.
            if (database.update("subscribed_channels", values, subscribedChannelWhere, whereArgs) <= 0
                    && database.insertOrThrow("subscribed_channels", null, values) == -1) {
                logger.logVerbose("Can't insert Subscribed Channel");
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            logger.logWarning("DatabaseManager.updateOrInsertSubscribedChannelInfo() info : " + subscribedChannelInfo.toString() + " user : " + user, e);
        } finally {
            database.endTransaction();
        }
    }

    public void saveDocument(Document document) {
        dao.saveDocument(document);
    }

    public void saveEpisode(Episode episode) {
        dao.saveEpisode(episode);
    }

    public void insertMediaEntry(MediaEntry mediaEntry) {
        dao.insertMediaEntry(mediaEntry);
    }

    public void saveChannelRecord(Channel channel) {
        dao.saveChannel(channel);
    }

    /**
     * Wraps the existence check, the update and the possible insert in one transaction so they
     * commit or roll back together. A null format makes updateDocumentFormat return -1, which is
     * not 0, so nothing is inserted.
     */
    public void saveDocumentFormat(DocumentFormat format) {
        database.beginTransaction();
        try {
            int count = updateDocumentFormat(format);
            if (count == 0) {
                insertDocumentFormat(format);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void saveMediaMode(MediaMode mode) {
        dao.saveMediaMode(mode);
    }

    /**
     * Keyed on slug and episodeslug. It first updates the four content columns, and only when no
     * row matched does it add the key columns and insert a new row.
     */
    public void saveSupportingItem(SupportingItem si) {
        final ContentValues values = new ContentValues();
        values.put("itemtype", si.itemType);
        values.put("title", si.title);
        values.put("url", si.url);
        values.put("imageurl", si.imageUrl);

        int update = database.update("supportingitems", values, "slug=? and episodeslug=?", CursorReader.arrayOf(si.slug, si.episodeSlug));
        if (update <= 0) {
            // The key columns are added only for the insert, so the update path never rewrites
            // them.
            values.put("episodeslug", si.episodeSlug);
            values.put("slug", si.slug);
            database.insert("supportingitems", null, values);
        }
    }

    public void deleteCseByUser(String key, String value) {
        dao.deleteCseByUser(key, value);
    }

    public void deleteMediaModes(String slug, String checkedHash, String type) {
        dao.deleteMediaModes(slug, checkedHash, type);
    }

    /**
     * Deletes every subscription the user has, then upserts each entry; an empty collection leaves
     * the user with none. The delete runs outside the per-entry transactions that
     * upsertSubscribedChannel opens.
     */
    public void replaceSubscribedChannels(Collection<SubscribedChannelInfo> collection, String user) {
        database.delete("subscribed_channels", SubscribedChannelsColumn.USER.column() + "=?", new String[]{user});
        for (SubscribedChannelInfo subscribedChannel : collection) {
            upsertSubscribedChannel(subscribedChannel, user);
        }
    }

    public void syncCollections(List<ItemKey> data) {
        dao.syncCollections(data);
    }

    /**
     * Saves each content source through its own save(); a null list does nothing.
     */
    public void processListEntries(List<ContentSource> data, boolean b) {
        if (data != null) {
            for (ContentSource le : data) {
                le.save();
            }
        }
    }

    public boolean addToCollection(ItemId itemId, long queueNumber) {
        return dao.addToCollection(itemId, queueNumber);
    }

    public String[] getPreloadSlugs(ContextId contextId, PreloaderType preloaderType) {
        return dao.getPreloadSlugs(contextId, preloaderType);
    }

    public int deleteExperienced(long index) {
        return dao.deleteExperienced(index);
    }

    public int updateMediaEntry(MediaEntry mediaEntry) {
        return dao.updateMediaEntry(mediaEntry);
    }

    public int updateUser(User user) {
        return dao.updateUser(user);
    }

    public int updateListEntry(ContentSource contentSource) {
        return dao.updateContentSource(contentSource);
    }

    public int unbindUsers(String slug) {
        return dao.unbindUsers(slug);
    }

    /**
     * Returns -1 for a null format without touching the database; otherwise returns the row id
     * from insert, which is also -1 when the insert fails.
     */
    public long insertDocumentFormat(DocumentFormat format) {
        if (format == null) {
            return -1;
        } else {
            final ContentValues values = new ContentValues();
            values.put("documentslug", format.getDocumentSlug());
            values.put("doctype", format.getDocType().getStringId());
            values.put("url", format.getUrl());
            return database.insert("documentformats", null, values);
        }
    }

    /**
     * Reopens only when there is no helper, no database, or a closed database, so repeated calls
     * return the same handle cheaply. loadLibs must come before any SQLCipher use, and migration
     * runs before getWritableDatabase so the encrypted file already holds the copied data when it
     * is opened. A failed migration is logged and the open continues.
     */
    public DatabaseManager open() {
        if (helper == null || database == null || !database.isOpen()) {
            helper = new DatabaseHelper(context);
            SQLiteDatabase.loadLibs(context);

            // Move an existing unencrypted database into the encrypted one.
            try {
                migrateEncryptedDatabase(context, "data", "edata", encryptionKey);
            } catch (IOException e) {
                logger.logException(e);
            }

            database = helper.getWritableDatabase(encryptionKey);
        }
        return this;
    }

    public <T extends DbRecord<T>> T queryFirst(RowMapper<T> rowMapper, String[] selectionArgs) {
        return dao.queryFirst(rowMapper, selectionArgs);
    }

    public Channel getChannel(ChannelId channelId) {
        return dao.getChannel(channelId);
    }

    /**
     * columns is placed as-is into the select list. simpleQueryForString returns the first column
     * of the first matching row. Any exception, including no row found, gives null, and the
     * statement is always closed.
     */
    public String querySourceColumn(String slug, String columns) {
        final SQLiteStatement statement = database.compileStatement("select " + columns
                + " from contentsources where slug=?");
        try {
            statement.bindString(1, slug);
            return statement.simpleQueryForString();
        } catch (Exception e) {
            return null;
        } finally {
            statement.close();
        }
    }

    public Cursor queryFinished(ContextId contextId) {
        return dao.getFinishedCursor(contextId);
    }

    public Cursor queryPreviousEpisode(Episode episode) {
        return queryEpisodes(episode, false, true);
    }

    public Cursor queryHlsMediaMode(String contentSource, String user, String slug, int limit, int offset) {
        return dao.getHlsMediaModeCursor(contentSource, user, slug, limit, offset);
    }

    public void removeItem(ItemId itemId) {
        dao.removeItem(itemId);
    }

    public void deleteSubscribedChannel(SubscribedChannelInfo subscribedChannel, String user) {
        String[] whereArgs = new String[]{subscribedChannel.getChannelSlug(),
                subscribedChannel.getContentSourceSlug(), user};

        database.delete("subscribed_channels", subscribedChannelWhere, whereArgs);
    }

    /**
     * Count helpers such as this one, countSucceededDownloads and countFailedDownloads are
     * answered entirely by the store for the given context.
     */
    public int countDownloads(ContextId contextId) {
        return dao.countDownloads(contextId);
    }

    /**
     * Returns how many rows match documentslug and doctype, not how many were changed, or -1 for a
     * null format. When at least one row matches, every matching row gets the same url. For
     * example, one existing row gives 1, so saveDocumentFormat skips its insert.
     */
    public int updateDocumentFormat(DocumentFormat format) {
        if (format == null) {
            return -1;
        } else {
            final StringBuilder selection = new StringBuilder(50);
            selection.append("documentslug").append("=?").append(" AND ");
            selection.append("doctype").append("=?");

            final String[] selectionArgs = new String[]{format.getDocumentSlug(), format.getDocType().getStringId()};

            final String[] columns = new String[]{"_id"};
            final Cursor cursor = database.query("documentformats", columns, selection.toString(),
                    selectionArgs, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                final ContentValues values = new ContentValues();
                values.put("documentslug", format.getDocumentSlug());
                values.put("doctype", format.getDocType().getStringId());
                values.put("url", format.getUrl());
                database.update("documentformats", values, selection.toString(), selectionArgs);
            }
            return count;
        }
    }

    /**
     * Reads NOTIFICATION_TYPE from the first row whose CHANNEL_SLUG is slug and whose USER is
     * user, then maps the stored int through getInstance. When there is no row it returns
     * NotificationType.NONE.
     */
    public NotificationType getNotificationType(String slug, String user) {
        NotificationType result;

        String[] whereArgs = new String[]{slug, user};

        final Cursor cursor = database.query("subscribed_channels",
                new String[]{SubscribedChannelsColumn.NOTIFICATION_TYPE.column()}, subscribedChannelUserWhere,
                whereArgs, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(SubscribedChannelsColumn.NOTIFICATION_TYPE.column());
                result = NotificationType.getInstance(cursor.getInt(columnIndex));
            } else {
                result = NotificationType.NONE;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Episode findEpisodeByItem(ItemId itemId) {
        return dao.getEpisodeById(itemId);
    }

    /**
     * The mcode comparison ignores case because of COLLATE NOCASE; the caller owns the returned
     * cursor and must close it.
     */
    public Cursor queryContentSource(String mcode) {
        return database.query("contentsources", null, "mcode=? COLLATE NOCASE ", new String[]{mcode}, null, null,
                null);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getContentSourceCursor(String slug) {
        // No default source yet (a null slug) finds no row.
        return database.query("contentsources", null, slug == null ? "slug IS NULL" : "slug=?",
                slug == null ? null : new String[]{slug}, null, null, null);
    }

    public void removeCollection(long queueNumber) {
        dao.removeCollection(queueNumber);
    }

    public void saveMediaEntryBookmark(MediaEntry model) {
        dao.saveMediaEntryBookmark(model);
    }

    /**
     * False before open() has created the helper.
     */
    public boolean isContentSourceMigrated() {
        return helper != null && helper.contentSourceMigrated;
    }

    public int countSucceededDownloads(ContextId contextId) {
        return dao.countSucceededDownloads(contextId);
    }

    public Document findDocument(ItemId itemId) {
        return dao.getDocumentById(itemId);
    }

    /**
     * Returns the SLUG column of the first row matching CHANNEL_SLUG and user, or null when no row
     * matches; the cursor is closed on every path.
     */
    public String getSubscribedSlug(String channelSlug, String user) {
        final Cursor cursor = database.query("subscribed_channels",
                new String[]{SubscribedChannelsColumn.SLUG.column()}, subscribedChannelUserWhere,
                new String[]{channelSlug, user}, null, null, null);
        try {
            if (cursor == null) {
                return null;
            } else if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(SubscribedChannelsColumn.SLUG.column());
                return cursor.getString(columnIndex);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches documentslug against the checked hash that is passed in; the caller closes the
     * cursor.
     */
    public Cursor queryDocumentFormats(String checkedHash) {
        return database.query("documentformats", null, "documentslug=?",
                CursorReader.arrayOf(checkedHash), null, null, null);
    }

    public void clearCse() {
        dao.clearCse();
    }

    public int countFailedDownloads(ContextId contextId) {
        return dao.countFailedDownloads(contextId);
    }

    public String getImageUrl(ItemId itemId) {
        return dao.getImageUrl(itemId);
    }

    public void clearCache() {
        dao.deleteAllMediaEntries();
    }

    /**
     * Rebuilds the database file so the space freed by deleted rows is given back.
     */
    public void compact() {
        // SQLite refuses VACUUM inside an open transaction, so do not call this between
        // beginTransaction and endTransaction.
        database.execSQL("VACUUM");
    }

    public void saveInteractive(String slug, String value) {
        dao.saveInteractive(slug, value);
    }

    /**
     * Counts documentformats rows for the hash whose doctype equals the string form of
     * DocumentType.YOUTUBE, which is concatenated into the SQL. A count query returns one row, and
     * a SQLiteDoneException, thrown when no row comes back, is also mapped to false.
     */
    public boolean hasYoutubeFormat(String checkedHash) {
        SQLiteStatement statement = database.compileStatement("select count(documentslug) from documentformats"
                + " where documentslug=? and doctype='" + DocumentType.YOUTUBE + "'");
        statement.bindString(1, checkedHash);
        try {
            long count = statement.simpleQueryForLong();
            return count > 0;
        } catch (SQLiteDoneException e) {
            return false;
        } finally {
            statement.close();
        }
    }

    public int unbindUser(ContextId contextId) {
        return dao.unbindUser(contextId);
    }

    public Cursor queryExperienced() {
        return dao.getExperiencedCursor();
    }

    public Cursor queryMediaEntries(ItemId excludeSlug) {
        return dao.getMediaEntryCursor(excludeSlug);
    }

    public Cursor querySupportingItems(String episodeSlug) {
        return database.query("supportingitems", null, supportingItemWhere,
                new String[]{episodeSlug}, null, null, null);
    }

    public void deleteLoggedOut(String key, String type) {
        dao.deleteLoggedOut(key, type);
    }

    public long getBookmark(ItemId excludeSlug) {
        return dao.getBookmark(excludeSlug);
    }

    public Channel findRootChannel(ContextId contextId) {
        return dao.getRootChannel(contextId);
    }

    /**
     * Returns every binding method stored for the content source slug; the caller closes the
     * cursor.
     */
    public Cursor queryBindingMethods(String slug) {
        return database.query("bindingmethods", null, "contentsourceslug=?", CursorReader.arrayOf(slug), null,
                null, null);
    }

    public void clearMediaModes() {
        dao.clearMediaModes();
    }

    public void insertLoggedOut(String checkedHash, String excludeSlug) {
        dao.insertLoggedOut(checkedHash, excludeSlug);
    }

    /**
     * Returns the number of rows deleted for that content source slug.
     */
    public long deleteBindingMethods(String slug) {
        return database.delete("bindingmethods", "contentsourceslug=?", CursorReader.arrayOf(slug));
    }

    public Collection<ChannelId> listChannels(ContextId contextId) {
        return dao.getChannelIds(contextId);
    }

    /**
     * Exposes the connection's transaction so callers can group several manager calls. Pair it
     * with markTransactionSuccessful and with endTransaction in a finally block, or the work rolls
     * back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public boolean isPreloaded(ItemId itemId) {
        return dao.isPreloaded(itemId);
    }

    /**
     * Looks up rows using the arguments DeviceSettingsMapper builds from slug, and casts the first
     * row mapped by DeviceSettings' factory.
     */
    public DeviceSettings loadDeviceSettings(String slug) {
        return (DeviceSettings) queryFirst(DeviceSettings.getFactory(), DeviceSettingsMapper.toArgs(slug));
    }

    public Cursor queryMediaModes(ItemId itemId) {
        return dao.getMediaModeCursor(itemId);
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Walks every subscription of the user. On an empty cursor, moveToFirst fails and isAfterLast
     * is already true, so the loop never runs and an empty list is returned.
     */
    public Collection<SubscribedChannelInfo> querySubscribedChannels(final String user) {
        Collection<SubscribedChannelInfo> resultColleciton = new ArrayList<SubscribedChannelInfo>();
        final Cursor cursor = database.query("subscribed_channels", new String[]{
                SubscribedChannelsColumn.SLUG.column(), SubscribedChannelsColumn.CHANNEL_SLUG.column(),
                SubscribedChannelsColumn.NOTIFICATION_TYPE.column()}, SubscribedChannelsColumn.USER.column()
                + "=?", new String[]{user}, null, null, null);
        try {
            cursor.moveToFirst();
            int slugIndex = cursor.getColumnIndex(SubscribedChannelsColumn.SLUG.column());
            int channelSlugIndex = cursor.getColumnIndex(SubscribedChannelsColumn.CHANNEL_SLUG.column());
            int notificationIndex = cursor.getColumnIndex(SubscribedChannelsColumn.NOTIFICATION_TYPE.column());

            while (!cursor.isAfterLast()) {
                SubscribedChannelInfo subscribedChannelInfo = new SubscribedChannelInfo(
                        cursor.getString(slugIndex), cursor.getString(channelSlugIndex),
                        cursor.getInt(notificationIndex));
                resultColleciton.add(subscribedChannelInfo);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultColleciton;
    }

    public Cursor queryFlashMediaModes(ItemId itemId) {
        return dao.getFlashMediaModeCursor(itemId);
    }

    /**
     * Without this call before endTransaction, the whole transaction rolls back.
     */
    public void markTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public List<AbstractElement> findElements(ItemId itemId) {
        return dao.getElements(itemId);
    }

    /**
     * Returns the shared handle, which is null before open() has run.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void appendLogMessage(String slug) {
        dao.appendLogMessage(slug);
    }

    public ItemKey createCollection(String slug) {
        return dao.createCollection(slug);
    }

    public String readLogMessages() {
        return dao.readLogMessages();
    }

    /**
     * Returns the item's pages ordered by PAGE_INDEX. With no rows it returns the immutable list
     * from Collections.emptyList, so callers must not add to the result.
     */
    public List<Page> queryPages(ItemId itemId) {
        List<Page> pages;
        final Cursor cursor = database.query("mmpm_pages",
                new String[]{MmpmPageColumn.PAGE_INDEX.column(), MmpmPageColumn.PAGE_URL.column()},
                MmpmPageColumn.DOCUMENT_SLUG + "=? AND " + MmpmPageColumn.CONTENT_SOURCE_SLUG + "=? AND "
                        + MmpmPageColumn.USER_ID + "=?",
                new String[]{itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUser()},
                null,
                null,
                MmpmPageColumn.PAGE_INDEX.column());
        try {
            if (cursor.moveToFirst()) {
                // The list is sized from the row count to avoid growing it.
                pages = new ArrayList<Page>(cursor.getCount());

                int index = cursor.getColumnIndex(MmpmPageColumn.PAGE_INDEX.column());
                int url = cursor.getColumnIndex(MmpmPageColumn.PAGE_URL.column());
                do {
                    final int pageIndex = cursor.getInt(index);
                    final String pageUrl = cursor.getString(url);
                    pages.add(new Page(pageIndex, pageUrl));
                } while (cursor.moveToNext());
            } else {
                pages = Collections.emptyList();
            }
        } finally {
            cursor.close();
        }
        return pages;
    }

    /**
     * Works like findItem but turns a null result into ItemNotFoundException; exceptions thrown by
     * findItem pass through unchanged.
     */
    public <T extends AbstractItem> T getRequiredItem(ItemId itemId) throws ItemNotFoundException {
        final T item = findItem(itemId);
        if (item == null) {
            throw new ItemNotFoundException(itemId);
        }
        return item;
    }

    public String getInteractive(String user) {
        return dao.getInteractive(user);
    }

    public List<ItemKey> listCollections() {
        return dao.getCollections();
    }

    public <T extends AbstractItem> T findItem(ItemId itemId) throws ItemNotSupportedException {
        return dao.getItem(itemId);
    }

    public Map<String, String> getInteractives(String slug) {
        return dao.getInteractives(slug);
    }

    /**
     * Reset is carried out entirely by the store.
     */
    public void resetAll() {
        dao.resetAll();
    }

    public Map<String, String> getInteractivesAll() {
        return dao.getInteractivesAll();
    }

    public Cursor queryLoggedOut() {
        return dao.getLoggedOutCursor();
    }
}
