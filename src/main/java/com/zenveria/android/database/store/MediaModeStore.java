/*
 * Holds the stream variants known for each item (container, bitrate, size, codecs, URL) in the
 * mediamodes table. Reads run on the caller's thread and return open cursors that the caller must
 * close. Writes are wrapped in task objects and passed to DatabaseManager.execute. Every read and
 * every write task synchronizes on the same lock object, so issuing a query and running a write
 * never overlap.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaMode;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MediaModeStore extends BaseDao {
    public MediaModeStore(SQLiteDatabase p_db) {
        super(p_db);

    }

    /**
     * Shared with the task classes in this package. It guards only the issuing of each query, not
     * later reads from the returned cursor.
     */
    final Object lock = new Object();

    public Cursor queryByItem(ItemId item) {
        synchronized (lock) {
            return this.db.query("mediamodes", null,
                    "contentsource=? and episodeslug=? and user=?",
                    CursorReader.arrayOf(item.getContentSourceSlug(),
                            item.getItemSlug(), item.getUser()), null, null, null);
        }
    }

    /**
     * Queries the MP4 media mode of an item that best matches the target
     * width and bitrate. Bitrates above the target are ranked lower.
     *
     * @param contentSource - Content source slug
     * @param episodeSlug   - Episode slug
     * @param user          - User slug
     * @param targetWidth   - Target width for streaming
     * @param targetBitrate - Target bitrate for streaming
     * @return a cursor with at most one row.
     */
    public Cursor queryBestMatch(String contentSource, String episodeSlug,
                                 String user, int targetWidth, int targetBitrate) {
        // Rows are ranked by width distance first, then by a bitrate cost: the target minus the
        // bitrate when the bitrate is below target, or eight times the excess when it is above.
        // With a target of 1000, a 900 row costs 100 and a 1050 row costs 400, so the lower
        // bitrate wins among rows of equal width; LIMIT 1 keeps only the best row.
        synchronized (lock) {
            return this.db
                    .query("mediamodes",
                            null,
                            "contentsource=? and episodeslug=? and user=? and containerType='MP4' ",
                            CursorReader.arrayOf(contentSource, episodeSlug,
                                    user),
                            null,
                            null,
                            " ABS(" + targetWidth
                                    + "-width) ASC, CASE WHEN (" + targetBitrate
                                    + "-bitrate) > 0 THEN (" + targetBitrate
                                    + "-bitrate) ELSE -8*(" + targetBitrate
                                    + "-bitrate) END ASC ", "1");
        }
    }

    public void clear() {
        DatabaseManager.execute(new ClearMediaModesTask(this));
    }

    /**
     * A null mode is ignored, and nothing is passed to DatabaseManager.
     */
    public void save(MediaMode mode) {
        if (mode != null) {
            DatabaseManager.execute(new InsertMediaModeTask(this, mode));
        }
    }


    /**
     * Removes all modes of one episode, matched on the same three keys that the queries use.
     */
    public void deleteByItem(String contentSource, String episodeSlug, String user) {
        DatabaseManager.execute(new DeleteMediaModeTask(this, contentSource, episodeSlug, user));
    }

    /**
     * Finds the <code>FLV</code> and <code>RTMP</code> entries for <code>item</code>.
     */
    public Cursor queryFlashStreams(ItemId item) {
        // Unlike the ranked queries, this returns every FLV or RTMP row, with no ordering or
        // limit.
        synchronized (this.lock) {
            return this.db
                    .query("mediamodes",
                            null,
                            "contentsource=? and episodeslug=? and user=? and (containerType='FLV' OR containerType='RTMP')",
                            new String[]{item.getContentSourceSlug(),
                                    item.getItemSlug(), item.getUser()}, null,
                            null, null);
        }
    }

    public Cursor queryHlsMatch(String contentSource,
                                String episodeSlug, String user, int targetWidth,
                                int targetBitrate) {
        // Uses the same ranking and single-row limit as queryBestMatch, restricted to HLS rows;
        // the cursor is empty when the item has none.
        synchronized (this.lock) {
            return this.db
                    .query("mediamodes",
                            null,
                            "contentsource=? and episodeslug=? and user=? and containerType='HLS'",
                            CursorReader.arrayOf(contentSource, episodeSlug,
                                    user),
                            null,
                            null,
                            " ABS(" + targetWidth
                                    + "-width) ASC, CASE WHEN (" + targetBitrate
                                    + "-bitrate) > 0 THEN (" + targetBitrate
                                    + "-bitrate) ELSE -8*(" + targetBitrate
                                    + "-bitrate) END ASC ", "1");
        }
    }


}
