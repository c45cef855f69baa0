/*
 * Keeps the boundusers table, where each row links a user to a content source slug. Rows are
 * inserted from a User's ContentValues, read back by slug, updated or deleted by user and slug, or
 * deleted for a whole slug. Each method is a single statement on the db handle inherited from
 * BaseDao.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.User;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class BoundUserStore extends BaseDao {
    private static final Logger LOGGER = Logger.createNamed(BoundUserStore.class.getSimpleName());

    public BoundUserStore(SQLiteDatabase p_db) {
        super(p_db);

    }

    /**
     * Returns the number of rows deleted, which is zero when the context has no binding.
     */
    public int unbind(ContextId context) {
        return this.db
                .delete("boundusers", "user=? AND slug=?",
                        CursorReader.arrayOf(context.getUser(),
                                context.getContentSourceSlug()));
    }

    public long bind(User user) {
        ContentValues cv = user.toContentValues();
        return this.db.insert("boundusers", null, cv);
    }

    /**
     * The cursor is closed in finally even if User.fromCursor throws; the exception then
     * propagates and no result is returned.
     */
    public ArrayList<User> findUsers(String slug) {
        ArrayList<User> result = null;
        Cursor c = this.db.query("boundusers",
                null,
                "slug=?",
                CursorReader.arrayOf(slug),
                null,
                null,
                null);
        try {
            result = User.fromCursor(c);
        } finally {
            c.close();
        }
        return result;
    }

    public int updateBinding(User user) {
        ContentValues cv = user.toContentValues();
        return this.db.update("boundusers", cv,
                "user=? AND slug=?",
                CursorReader.arrayOf(user.accountName, user.slug));
    }


    public int unbindSlug(String slug) {
        return this.db.delete("boundusers",
                "slug=?",
                CursorReader.arrayOf(slug));
    }

}
