/*
 * Answers label lookups for the items adapter by asking the pager's current device settings for
 * getStatusLabelColor(label, true), or 0 while those settings are null.
 */
package com.zenveria.android.ui.adapter;

import com.zenveria.android.ui.activity.ValueIndexLookup;

class SearchIndexResolver implements ValueIndexLookup {

    final SearchPagerAdapter pager;

    /** Constructor */
    SearchIndexResolver(SearchPagerAdapter parent) {
        this.pager = parent;
    }

    @Override
    public int indexOf(String label) {
        return pager.deviceSettings != null ?
                pager.deviceSettings.getStatusLabelColor(label, true) : 0;
    }
}
