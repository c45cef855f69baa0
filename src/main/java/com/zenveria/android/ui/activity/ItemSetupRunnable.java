/*
 * Marks a content source as authenticated and selects a user named by the slug. It then asks the
 * activity to authorize with the item, slug and content source string.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.pieces.ContentSource;

class ItemSetupRunnable implements Runnable {

    final String contentSource;
    final String slug;
    final BasePlayerActivity activity;
    final ContentSource item;

    ItemSetupRunnable(BasePlayerActivity a, ContentSource i, String s, String c) {
        this.activity = a;
        this.item = i;
        this.slug = s;
        this.contentSource = c;
    }

    public void run() {
        // Both flags are set on item before authorizeContext receives it.
        item.setAuthenticated(true);
        item.setSelectedUser(new com.zenveria.android.pieces.UserName(slug));
        activity.authorizeContext(item, slug, contentSource);
    }
}
