/*
 * A task that deletes every row of the cse table through the store's database handle.
 */
package com.zenveria.android.database.store;

class ClearCseRunnable implements Runnable {

	final ContentStore store;
	
    ClearCseRunnable(ContentStore store) {
    	this.store = store;
	}

	public void run() {
		store.db.delete("cse", null, null);
	}
}
