/*
 * Orders content sources by title using case-sensitive String.compareTo; the untyped compare casts
 * both arguments and delegates.
 */
package com.zenveria.android.pieces;

import java.util.Comparator;

final class ContentSourceTitleComparator implements Comparator 
{

    public int compare(ContentSource s1, ContentSource s2) {
        return s1.getTitle().compareTo(s2.getTitle());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compare((ContentSource) o1, (ContentSource) o2);
    }
}
