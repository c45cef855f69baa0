/*
 * Answers two questions about the preloader table: whether an item is present, and which slugs are
 * recorded for a given context and preloader type.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.Zenveria.PreloaderType;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

class PreloaderStore extends BaseDao {
    public PreloaderStore(SQLiteDatabase p_db) {
        super(p_db);

    }

    public boolean isPreloaded(ItemId item) {
        // The statement is compiled on each call and closed after the count is read; the binding
        // indexes follow the placeholder order slug, user, contentsource.
        SQLiteStatement st = db.compileStatement("select count(slug) from preloader where slug=? AND user=? AND contentsource=?");
        st.bindString(1, item.getItemSlug());
        st.bindString(2, item.getUser());
        st.bindString(3, item.getContentSourceSlug());
        boolean result = st.simpleQueryForLong() > 0;
        st.close();
        return result;
    }

    public String[] getPreloadSlugs(ContextId context, PreloaderType type) {
        // The type filter uses type.code(), so rows are matched by that code string.
        Cursor c = this.db.query("preloader", new String[]{"slug"}, "contentsource=? and user=? and type=?", new String[]{
                context.getContentSourceSlug(), context.getUser(), type.code()
        }, null, null, null);
        try {
            return CursorReader.readColumn(c, "slug");
        } finally {
            c.close();
        }
    }

}
