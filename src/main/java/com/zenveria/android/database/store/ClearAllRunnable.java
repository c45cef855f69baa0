/*
 * A task that empties the cse, channel_data and preloader tables of the store's database with
 * unconditional deletes.
 */
package com.zenveria.android.database.store;

class ClearAllRunnable implements Runnable {

	final ContentStore store;
	
    ClearAllRunnable(ContentStore store) {
    	this.store = store;
	}

	public void run() {
		// A null where clause deletes every row, so each table is emptied completely.
		store.db.delete("cse", null, null);
		store.db.delete("channel_data", null, null);
		store.db.delete("preloader", null, null);
	}
}
