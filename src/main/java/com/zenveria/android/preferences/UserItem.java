/*
 * List row for a linked user, labelled with the user's display name, keeping the content source
 * that manages it.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;

class UserItem extends ListItem {
    private final User user;
    private final ContentSource accountManager;

    public UserItem(User user, ContentSource accountManager) {
        // The label comes from the user, so a null user throws here.
        super(AccountItemType.USER, user.getDisplayName());

        this.user = user;
        this.accountManager = accountManager;
    }

    public User getUser() {
        return user;
    }

    public ContentSource getAccountManager() {
        return accountManager;
    }
}
