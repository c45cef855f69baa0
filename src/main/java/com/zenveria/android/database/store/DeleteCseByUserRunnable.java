/*
 * A task that deletes the cse rows belonging to one user and content source pair. Null inputs are
 * replaced with fixed values before the delete runs.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.database.cursor.CursorReader;

class DeleteCseByUserRunnable implements Runnable {

	final ContentStore store;
	final String contentSource;
	final String user;
	
	DeleteCseByUserRunnable(ContentStore store, String user, String contentSource) {
		this.store = store;
		this.user = user;
		this.contentSource = contentSource;
	}

	public void run() {
		// A null user selects the rows stored under "app_context_system".
		final String whereUser = user == null ? "app_context_system" : user;
		// A null content source is matched as an empty string, so it deletes only rows whose
		// contentsource is exactly "".
		final String whereCs = contentSource == null ? "" : contentSource;

		// Both conditions must hold, so a row is deleted only when its user and its content source
		// both match.
		String whereClause = "user=? AND contentsource=?";
		store.db.delete("cse", whereClause, CursorReader.arrayOf(whereUser, whereCs) );
	}
}
