/*
 * Runs searches for one SearchResultsAdapter: performFiltering, on a worker thread, computes
 * matches, and publishResults, on the UI thread, hands them to the adapter, tells the listener and
 * refreshes the list.
 */
package com.zenveria.android.ui.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.zenveria.android.ui.useritem.model.BaseItem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

class SearchResultsFilter extends Filter {

    final SearchResultsAdapter owner;

    /** Constructor */
    SearchResultsFilter(SearchResultsAdapter owner) {
        super();
        this.owner = owner;
    }

    /** {@inheritDoc}. */
    @Override
    protected void publishResults(CharSequence constraint,
            FilterResults filterResults) {
        // The listener gets the trimmed constraint in its original case, not the lowercased query.
        owner.setItems((List<BaseItem>) filterResults.values);

        if (owner.listener != null && constraint != null) {
            owner.listener.onQueryChanged(constraint.toString().trim());
        }
        owner.notifyDataSetChanged();
    }

    /** {@inheritDoc}. */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final FilterResults filterResults = new FilterResults();

        // Constraints shorter than 2 characters, or no channels tree, give an empty result.
        if (owner.channelsTree != null &&
                !TextUtils.isEmpty(constraint) && constraint.length() >= 2) {
            final String query = constraint.toString().toLowerCase(
                    Locale.US).trim();

            final List<? extends BaseItem> matches;

            // An identical query reuses the snapshot list, a query extending it narrows it with
            // filterItems, and anything else searches the whole tree.
            if (owner.snapshot != null &&
                    query.startsWith(owner.snapshot.query)) {
                if (query.equals(owner.snapshot.query)) {
                    matches = owner.snapshot.items;
                }
                else {
                    matches = owner.filterItems(query, owner.snapshot.items);
                }
            }
            else {
                matches = owner.searchTree(query);

                // A result of exactly 100 may have been cut, so it is not cached.
                if (matches.size() != 100) {
                    owner.snapshot = new SearchSnapshot(matches, query);
                }
            }
            filterResults.count = matches.size();
            filterResults.values = matches;
        }
        else {
            filterResults.values = Collections.emptyList();
            filterResults.count = 0;
        }
        return filterResults;
    }
}
