/*
 * Sorts users by account name using case-sensitive String.compareTo; ContentSource.replaceUsers
 * uses it, and the stored source is never consulted.
 */
package com.zenveria.android.pieces;

import java.util.Comparator;

class UserComparator implements Comparator
{
    final ContentSource source;

    UserComparator(ContentSource contentSource) {
        this.source = contentSource;
    }

    public int compare(User u1, User u2) {
        return u1.accountName.compareTo(u2.accountName);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compare((User) o1, (User) o2);
    }
}
