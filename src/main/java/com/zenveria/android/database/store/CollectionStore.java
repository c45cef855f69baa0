/*
 * Manages named collections of items for the current user and content source. The collections
 * table holds each collection with its position and a stored item count, and collectionItems holds
 * the members keyed by collection id. initContext must run before any method that reads context,
 * because the context both filters queries and tags new rows. Adding and removing members keeps
 * itemsCount in step with the member rows, and syncCollections reconciles the stored collections
 * with a caller's ordered list.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class CollectionStore extends BaseDao {

    /**
     * Null until initContext runs; insertCollection, syncCollections and getCollections
     * dereference it.
     */
    private ContextId context;

    public CollectionStore(SQLiteDatabase p_db) {
        super(p_db);
    }

    /**
     * The returned ItemKey carries the name, the new row id from insert (-1 if the insert failed)
     * and a count of 0.
     */
    private ItemKey insertCollection(String name, int position) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("position", position);
        values.put("user", context.getUser());
        values.put("contentsource", context.getContentSourceSlug());
        values.put("itemsCount", 0);
        long id = db.insert("collections", null, values);
        return new ItemKey(name, id, 0);
    }

    private void deleteCollectionItems(long collectionId) {
        this.db.delete(
                "collectionItems",
                "collectionId" + "=" + "?",
                new String[]{String.valueOf(collectionId)});
    }

    /**
     * Every new collection is inserted at position 0; syncCollections later rewrites positions
     * from list order.
     */
    public synchronized ItemKey createCollection(String name) {
        return insertCollection(name, 0);
    }


    /**
     * Returns an empty list when the collection has no members; the ids keep the cursor's row
     * order.
     */
    public synchronized List<ItemId> getCollectionItems(long collectionId) {
        List<ItemId> list = new ArrayList<ItemId>();
        Cursor c = null;
        try {
            c = this.db.query("collectionItems", new String[]{"slug", "contentsource", "user"},
                    "collectionId" + "=" + "?",
                    new String[]{String.valueOf(collectionId)}, null, null, null);
            int slugIndex = c.getColumnIndex("slug");
            int contentSourceIndex = c
                    .getColumnIndex("contentsource");
            int userIndex = c
                    .getColumnIndex("user");
            while (c.moveToNext()) {
                list.add(ItemId.ofSlugs(c.getString(slugIndex),
                        c.getString(contentSourceIndex), c.getString(userIndex)));
            }
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Reads the current context from the storage manager once, so later context changes are not
     * seen until this runs again.
     */
    public void initContext() {
        this.context = Zenveria.getInstance().getStorageManager().getContextId();
    }

    /**
     * Deletes the collections of the current context that are not in the list
     * and stores the list order as their positions.
     */
    public synchronized void syncCollections(List<ItemKey> collections) {
        // Throughout this method the ItemKey version serves as the collection _id.
        StringBuilder where = new StringBuilder(CursorReader.WHERE_USER_SOURCE);
        if (collections == null || collections.isEmpty()) {
            // Member rows are deleted first, because their subquery finds collection ids through
            // the collections rows that the next statement removes.
            db.delete("collectionItems", "collectionId in (select _id from collections where " + where + ")", new String[]{context.getUser(), context.getContentSourceSlug()});
            db.delete("collections", where.toString(), new String[]{context.getUser(), context.getContentSourceSlug()});
        } else {
            where.append(" AND ").append("_id").append(" not in (");
            where.append(collections.get(0).getVersion());
            for (int i = 1; i < collections.size(); ++i) {
                where.append(',').append(collections.get(i).getVersion());
            }
            where.append(')');
            db.delete("collectionItems", "collectionId in (select _id from collections where " + where + ")", new String[]{context.getUser(), context.getContentSourceSlug()});
            db.delete("collections", where.toString(), new String[]{context.getUser(), context.getContentSourceSlug()});
        }

        // Positions follow list order from zero, so the list [7, 4] sets collection 7 to 0 and
        // collection 4 to 1; the update matches by _id alone.
        int pos = 0;
        if (collections != null) {
            for (ItemKey playList : collections) {
                ContentValues cv = new ContentValues();
                cv.put("position", pos);
                db.update("collections",
                        cv,
                        "_id" + "=" + "?",
                        new String[]{String.valueOf(playList.getVersion())});
                ++pos;
            }
        }
    }

    public synchronized boolean addItem(long collection, ItemId id) {
        Cursor c = null;
        try {
            c = this.db.query("collectionItems",
                    null,
                    "collectionId" + "="
                            + "?"
                            + " AND "
                            + "slug=? AND contentsource=? and user=?",
                    new String[]{String.valueOf(collection),
                            id.getItemSlug(), id.getContentSourceSlug(),
                            id.getUser()}, null, null, null);
            // If the member is already present, the tables are left unchanged and false is
            // returned, so duplicates never raise itemsCount.
            if (c.getCount() > 0) {
                return false;
            }
            ContentValues cv = new ContentValues();
            cv.put("collectionId", collection);
            cv.put("slug", id.getItemSlug());
            cv.put("contentsource",
                    id.getContentSourceSlug());
            cv.put("user", id.getUser());
            this.db.insert("collectionItems", null, cv);
            // The counter is raised inside SQL rather than read and rewritten, and only after the
            // member row has been inserted.
            this.db.execSQL("UPDATE " + "collections" + " SET "
                    + "itemsCount" + '='
                    + "itemsCount" + "+1" + " WHERE "
                    + "_id" + "=?", new String[]{String
                    .valueOf(collection)});

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    public synchronized List<ItemKey> getCollections() {
        List<ItemKey> list = new ArrayList<ItemKey>();
        Cursor c = null;
        try {
            c = this.db.query("collections", new String[]{
                            "_id", "name",
                            "itemsCount"}, CursorReader.WHERE_USER_SOURCE,
                    new String[]{context.getUser(), context.getContentSourceSlug()}, null, null,
                    "position");
            int nameIndex = c.getColumnIndex("name");
            int idIndex = c.getColumnIndex("_id");
            int countIndex = c.getColumnIndex("itemsCount");

            while (c.moveToNext()) {
                // itemsCount is the stored counter; it is not recounted from collectionItems.
                list.add(new ItemKey(c.getString(nameIndex), c.getInt(idIndex),
                        c.getInt(countIndex)));
            }
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Deletes the collection row and then its members by collection id. This order works here,
     * unlike in syncCollections, because no subquery depends on the collection row.
     */
    void removeCollection(long collectionId) {
        this.db.delete("collections", "_id" + "="
                + collectionId, null);
        this.deleteCollectionItems(collectionId);
    }

    void removeItem(long collectionId, ItemId item) {
        int deleted = this.db.delete(
                "collectionItems",
                "collectionId" + "="
                        + "?"
                        + " AND "
                        + "slug=? AND contentsource=? and user=?",
                new String[]{String.valueOf(collectionId),
                        item.getItemSlug(), item.getContentSourceSlug(),
                        item.getUser()}

        );
        // The count is lowered only when a row was actually deleted, so removing an absent item
        // leaves itemsCount unchanged.
        if (deleted > 0) this.db.execSQL("UPDATE " + "collections" + " SET "
                + "itemsCount" + '=' + "itemsCount"
                + "-1"
                + " WHERE " + "_id" + "=?", new String[]{String.valueOf(collectionId)});
    }

}
