/*
 * Writes ContentSource records to the contentsources table, mapping each one to column values
 * through ContentSourceMapper. An insert adds a new row. An update rewrites the row whose slug
 * equals the source's slug.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.ContentSourceMapper;

class ContentSourceDao extends BaseDao {

	private static final Logger LOG = Logger.createNamed(ContentSourceDao.class.getSimpleName());
	
	public ContentSourceDao(DatabaseManager manager) {
		super(manager.getDatabase());
	}
	
	public long insertContentSource(ContentSource source) {
		
		// Kept at -1 so that a null source reports failure in the same way as a failed insert.
		long id = -1;
		
		if (source == null) {
			return id;
		}
		
		ContentValues v = ContentSourceMapper.toContentValues(source);
        
        id = db.insert("contentsources", null, v);
        
        return id;
	}

	public int updateContentSource(ContentSource source) {

		int rowCount = -1;

		// A null source returns -1, which callers can tell apart from 0 rows matched.
		if (source == null) {
			return rowCount;
		}

		ContentValues v = ContentSourceMapper.toContentValues(source);

		// Matches by slug only, so a source whose slug has no row updates nothing and returns 0.
		rowCount = db.update("contentsources", v, "slug=?", CursorReader.arrayOf(source.slug));

		return rowCount;
	}
}
