/*
 * A task that deletes the single cse row identified by an item's slug, content source and user.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.model.ItemId;

class DeleteCseItemRunnable implements Runnable {
	final ContentStore store;
	final ItemId item;

	DeleteCseItemRunnable(ContentStore store, ItemId item) {
		this.store = store;
		this.item = item;
	}

	public void run() {
		// All three parts of the ItemId must match, so rows of the same slug under another user or
		// source survive.
		store.db.delete("cse", "slug=? AND contentsource=? and user=?",
				new String[] {item.getItemSlug(), item.getContentSourceSlug(), item.getUser()});
	}
}
