/*
 * Orders search results by title with String.compareTo, which is case-sensitive: every uppercase
 * ASCII letter sorts before any lowercase one, so "Zoo" precedes "apple".
 */
package com.zenveria.android.ui.adapter;

import com.zenveria.android.ui.useritem.model.BaseItem;

import java.util.Comparator;

class ItemNameComparator implements Comparator<BaseItem> {

    final SearchResultsAdapter adapter;

    /** Constructor */
    public ItemNameComparator(SearchResultsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(BaseItem lhs, BaseItem rhs) {
        return compareNames(lhs, rhs);
    }

    public int compareNames(BaseItem lhs, BaseItem rhs) {
        return lhs.getTitle().compareTo(rhs.getTitle());
    }
}
