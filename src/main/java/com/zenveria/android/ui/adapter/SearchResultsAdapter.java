/*
 * Searches a channels tree for entries matching a query and shows up to 100 results, in one of two
 * modes fixed at construction: folder mode matches channel nodes, the other mode matches
 * non-channel elements. Each match is ranked by where the query first appears in a field, sorted
 * by title within its rank, and appended best rank first. SearchResultsFilter chooses between a
 * full tree search and narrowing a cached snapshot of an earlier result; setting a new tree drops
 * that snapshot.
 */
package com.zenveria.android.ui.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.CollectionItem;
import com.zenveria.android.ui.useritem.model.LabeledMediaItem;
import com.zenveria.android.ui.useritem.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SearchResultsAdapter extends ZenveriaItemsAdapter implements Filterable {

    /**
     * Comparator used to sort matched node items by title.
     */
    private final Comparator<BaseItem> nameComparator =
            new ItemNameComparator(this);

    /** true when used for channels folder search, and false otherwise. */
    private final boolean folderMode;

    /** Channels tree reference, for search query use. */
    ChannelsTreeModel channelsTree;

    /** Snapshot reference, for previous query results caching. */
    SearchSnapshot snapshot;

    /** Listener for query changes. */
    SearchQueryListener listener;

    /** Constructor */
    public SearchResultsAdapter(LayoutInflater inflater, boolean isFolders) {
        super(inflater);
        this.folderMode = isFolders;
    }

    //region QUERY CACHING
    /** Search helper method - return the best match rank. */
    private int matchRank(String target, String query) {
        // 0 when the lowercased target starts with the query, 1 when its first occurrence follows
        // a non-letter/digit, 2 when it follows a letter or digit, -1 for an empty target or no
        // match. The query must already be lowercased. Only the first occurrence counts: in "Big
        // Show", "show" gives 1 and "ig" gives 2; in "ashow show", "show" gives 2.
        int rank = -1;

        if (!TextUtils.isEmpty(target)) {
            target = target.toLowerCase(Locale.US);

            final int ix = target.indexOf(query);

            if (ix == 0)
                rank = 0;
            else if (ix > 0) {
                rank = !Character.isLetterOrDigit(target
                        .charAt(ix - 1)) ? 1 : 2;
            }
        }
        return rank;
    }

    /** Recursive search tree method. */
    List<? extends BaseItem> searchTree(String query) {
        // One bucket per rank, so the value from matchRank selects its bucket directly.
        final SparseArray<List<BaseItem>> listArray =
                new SparseArray<List<BaseItem>>();

        listArray.put(0, new ArrayList<BaseItem>());
        listArray.put(1, new ArrayList<BaseItem>());
        listArray.put(2, new ArrayList<BaseItem>());

        List<BaseItem> matches = new ArrayList<BaseItem>();

        ChannelNode rootNode = this.channelsTree.getRoot();

        if (this.folderMode)
            collectFolderMatches(query, rootNode, listArray);
        else collectElementMatches(query, rootNode, listArray);

        // Once the total passes 100 the list is cut to its first 100, so lower-rank buckets may be
        // dropped whole; the result then has exactly 100 entries.
        for (int i = 0; i < 3; i++) {
            final List<BaseItem> list = listArray.get(i);

            Collections.sort(list, this.nameComparator);
            matches.addAll(list);

            if (matches.size() <= 100) {
                continue;
            }
            matches = matches.subList(0, 100);
            break;
        }
        return matches;
    }

    /** Recursive search folders method. */
    private void collectFolderMatches(String query, ChannelNode node,
            SparseArray<List<BaseItem>> listArray) {
        // Checked on entry, before this node adds its one possible match, so the folder buckets
        // hold at most 101 items and a cut result still ends at exactly 100; past the cap the
        // whole subtree is skipped.
        int count = listArray.get(0).size() + listArray.get(1).size() +
                listArray.get(2).size();

        if (count <= 100) {
            // The root node carries no channel element; only its descendants are folders.
            final Channel channel = node.getElement();

            final int queryRank = channel == null ? -1 : matchRank(channel.title, query);

            // The subtitle is tried only when the title misses, so each channel is added at most
            // once.
            if (queryRank != -1) {
                listArray.get(queryRank).add(
                        CollectionItem.fromElement(channel));
            }
            else {
                final int subtitleRank =
                        channel == null ? -1 : matchRank(channel.subtitle, query);

                if (subtitleRank != -1) {
                    listArray.get(subtitleRank).add(
                            CollectionItem.fromElement(channel));
                }
            }

            if (node.getChildren() != null) {
                for (final ChannelNode child : node.getChildren()) {
                    collectFolderMatches(query, child, listArray);
                }
            }
        }
    }

    /** Recursive search media method. */
    private void collectElementMatches(String query, ChannelNode node,
            SparseArray<List<BaseItem>> listArray) {
        int count = listArray.get(0).size() + listArray.get(1).size() +
                listArray.get(2).size();

        // The cap is checked only per node, so one node's elements can push the buckets past 100;
        // searchTree trims the excess.
        if (count <= 100) {
            if (node.getElements() != null) {
                for (AbstractElement element : node.getElements()) {
                    if (element.isChannel())
                        continue;
                    // Fields are tried as title, subtitle, image URL, thumbnail URL (the last two
                    // only for AbstractItem); the first match decides the rank and each element is
                    // added once.
                    int queryRank = matchRank(element.title, query);

                    if (queryRank != -1) {
                        listArray.get(queryRank).add(
                                MediaItem.fromElement(element));
                        continue;
                    }
                    final int titleRank =
                            matchRank(element.subtitle, query);

                    if (titleRank != -1) {
                        listArray.get(titleRank).add(
                                MediaItem.fromElement(element));
                        continue;
                    }
                    if (element instanceof AbstractItem) {
                        AbstractItem item = (AbstractItem) element;
                        final int descRank =
                                matchRank(item.getImageUrl(), query);

                        if (descRank != -1) {
                            listArray.get(descRank).add(
                                    MediaItem.fromElement(element));
                            continue;
                        }
                    }
                    if (element instanceof AbstractItem) {
                        AbstractItem item = (AbstractItem) element;
                        queryRank = matchRank(item.getThumbnailUrl(), query);

                        if (queryRank != -1) {
                            listArray.get(queryRank).add(
                                    MediaItem.fromElement(element));
                        }
                    }
                }
            }
            if (node.getChildren() != null) {
                for (final ChannelNode child : node.getChildren()) {
                    collectElementMatches(query, child, listArray);
                }
            }
        }
    }
    //endregion

    //region APP CACHING
    /** Return the filtered items, from the cached snapshot data. */
    final List<? extends BaseItem> filterItems(String query,
            List<? extends BaseItem> items) {
        // Narrows an earlier result list with the same ranking, ordering and 100-item cut as
        // searchTree, without walking the tree.
        final SparseArray<List<BaseItem>> listArray =
                new SparseArray<List<BaseItem>>();

        listArray.put(0, new ArrayList<BaseItem>());
        listArray.put(1, new ArrayList<BaseItem>());
        listArray.put(2, new ArrayList<BaseItem>());

        List<BaseItem> matches = new ArrayList<BaseItem>();

        Iterator<? extends BaseItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            // Checked before each item, so at most 101 are collected and a cut result still ends
            // at exactly 100.
            if (listArray.get(0).size() + listArray.get(1).size() +
                    listArray.get(2).size() > 100) {
                break;
            }

            final BaseItem current = iterator.next();

            // Fields tried are title, subtitle, then label and artwork URL for LabeledMediaItem;
            // the first match wins.
            int queryRank = matchRank(current.getTitle(), query);

            if (queryRank != -1) {
                listArray.get(queryRank).add(current);
                continue;
            }

            final int titleRank = matchRank(current.getSubtitle(), query);

            if (titleRank != -1) {
                listArray.get(titleRank).add(current);
                continue;
            }
            if (current instanceof LabeledMediaItem) {
                final LabeledMediaItem item = (LabeledMediaItem) current;
                final int descRank = matchRank(item.getLabel(), query);

                if (descRank != -1) {
                    listArray.get(descRank).add(current);
                    continue;
                }
            }
            if (current instanceof LabeledMediaItem) {
                final LabeledMediaItem item = (LabeledMediaItem) current;

                queryRank = matchRank(item.getArtworkUrl(), query);

                if (queryRank != -1) {
                    listArray.get(queryRank).add(current);
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            final List<BaseItem> list = listArray.get(i);

            Collections.sort(list, this.nameComparator);
            matches.addAll(list);

            if (matches.size() <= 100) {
                continue;
            }
            matches = matches.subList(0, 100);
            break;
        }
        return matches;
    }
    //endregion

    //region ACCESSORS
    public void setChannelsTree(ChannelsTreeModel channelsTree) {
        this.channelsTree = channelsTree;

        // A snapshot from the previous tree would give stale results, so the next query searches
        // the new tree.
        this.snapshot = null;
    }

    public void setListener(SearchQueryListener listener) {
        this.listener = listener;
    }

    public void setSnapshot(String query, List<? extends BaseItem> items) {
        // The filter compares later queries, lowercased with Locale.US and trimmed, against this
        // query with startsWith.
        this.snapshot = new SearchSnapshot(items, query);
    }
    //endregion

    //region BASE OVERRIDES
    @Override
    public Filter getFilter() {
        return new SearchResultsFilter(this);
    }
    //endregion
}
