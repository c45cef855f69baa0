package com.zenveria.android.ui.adapter;

/**
 * Class that implements this interface can be notified when the search query
 * has been changed.
 */
public interface SearchQueryListener {

    /** Called when the query has been changed. */
    void onQueryChanged(String query);
}
