/*
 * Drives a two-tab pager of search results, tab 0 for folders and tab 1 for media items. The
 * constructor builds one SearchResultsAdapter per tab from the stored browse model, the media
 * database and per-source device settings, and registers itself as the query listener of both.
 * Queries go to both adapters through applyQuery; each filters on its own and reports back through
 * onQueryChanged, which refreshes the activity's result visibility once per pair of reports. Tab
 * titles read the adapters' counts.
 */
package com.zenveria.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.activity.SearchMediaActivity;
import com.zenveria.android.ui.activity.ValueIndexLookup;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.video.escomedytv.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pager adapter that pages through search results tabs.
 */
public class SearchPagerAdapter
        extends FragmentPagerAdapter implements SearchQueryListener {

    private final Zenveria app;

    /** App settings store. **/
    private final SettingsManager sessionStore;

    /**
     * Package-visible so SearchIndexResolver can read it at each lookup; built in the constructor
     * from the context's content source slug.
     */
    DeviceSettings deviceSettings;

    /** Context ID of the current settings. */
    private ContextId contextId;

    /** Search activity reference. **/
    private final SearchMediaActivity activity;

    /** Items adapter for the search list item elements. **/
    private final SearchResultsAdapter itemsAdapter;

    /** Folders adapter for the search list items. **/
    private final SearchResultsAdapter foldersAdapter;

    /** Lookup passed to the items adapter. **/
    private ValueIndexLookup positionResolver;

    /** Pending queries for tab visibility. **/
    private final AtomicInteger pendingQueries;

    public SearchPagerAdapter(FragmentManager fm, SearchMediaActivity activity, DeviceSettings deviceSettings) {
        super(fm);

        this.app = Zenveria.getInstance();
        this.sessionStore = app.getStorageManager();
        this.contextId = sessionStore.getContextId();
        this.deviceSettings = new DeviceSettings(contextId.getContentSourceSlug());
        // The resolver keeps a reference to this pager and reads deviceSettings at each lookup,
        // not once here.
        this.positionResolver = new SearchIndexResolver(this);
        this.pendingQueries = new AtomicInteger();
        this.activity = activity;

        // Get the browse configuration model
        final BrowseModel model = sessionStore.getBrowseModel();

        // Setup the folders display adapter
        this.foldersAdapter = new SearchResultsAdapter(activity.getLayoutInflater(),
                true);
        // The folders adapter receives the ids of the context's channels plus their ancestors,
        // computed once at construction.
        this.foldersAdapter.setChannelAdapter(model,
                app.getMediaDatabase(), deviceSettings, getSearchChannelIds());
        this.foldersAdapter.setListener(this);

        // Create the results media display adapter
        this.itemsAdapter = new SearchResultsAdapter(activity.getLayoutInflater(),
                false);
        this.itemsAdapter.setMediaAdapter(model,
                app.getMediaDatabase(), deviceSettings, this.positionResolver);
        this.itemsAdapter.setListener(this);
    }

    //region PRIVATE
    /** Return the channel IDs of the context together with all their ancestors below the root. */
    private Collection<ChannelId> getSearchChannelIds() {
        final Collection<ChannelId> ids = Zenveria.getDatabase().listChannels(this.contextId);
        final Set<ChannelId> visibleIds = new HashSet<ChannelId>(ids);

        for (final ChannelId id : ids) {
            ChannelNode node = this.app.getPlaylistStore().getChannelsTree(this.contextId)
                    .getNode(id).getParent();

            // Walks up from each channel's parent, stopping at a null parent or the node whose
            // slug is "__root__", so the root itself is never added. Example: channel C under B
            // under the root yields C and B; the set collapses ancestors that siblings share.
            while (node != null && !"__root__".equals(node.getSlug())) {
                visibleIds.add(node.getChannelId());

                node = node.getParent();
            }
        }

        return visibleIds;
    }
    //endregion

    //region BASE OVERRIDES
    @Override
    public Fragment getItem(int position) {
        final BrowseModel model = sessionStore.getBrowseModel();

        // Position 0 builds the folders fragment (flag true); every other position builds the
        // items fragment.
        return position == 0 ?
                BrowsingFragment.createSearchBrowsingFragment(model, true) :
                BrowsingFragment.createSearchBrowsingFragment(model, false);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab's string resource followed by the adapter's current count in parentheses, with
        // no space.
        return position == 0 ?
                new StringBuilder(app.getString(R.string.folders)).append('(')
                        .append(this.foldersAdapter.getCount()).append(')').toString() :
                new StringBuilder(app.getString(R.string.items)).append('(')
                        .append(this.itemsAdapter.getCount()).append(')').toString();
    }

    @Override
    public int getCount() {
        return 2;
    }
    //endregion

    //region ACCESSORS
    public BaseItem getSearchItem(int position, int index) {
        // index 0 reads the folders adapter; any other value reads the items adapter.
        return index == 0 ?
                this.foldersAdapter.getItemAt(position) :
                this.itemsAdapter.getItemAt(position);
    }

    public void setChannelsTree(ChannelsTreeModel channelsTree) {
        this.foldersAdapter.setChannelsTree(channelsTree);
        this.itemsAdapter.setChannelsTree(channelsTree);
    }

    @Override
    public void onQueryChanged(String query) {
        // Both adapters share this listener, so reports come in pairs: the first raises the
        // counter to 1, the second sees it above 0, updates the activity's visibility with that
        // second query and resets it to 0.
        if (pendingQueries.get() > 0) {
            this.activity.updateResultsVisibility(query);
            pendingQueries.set(0);
        }
        else {
            pendingQueries.incrementAndGet();
        }
    }

    public void setSearchResults(String query, List<? extends BaseItem> folders,
            List<? extends BaseItem> items) {
        // Seeds both snapshots, so the next filter call with this query, or one extending it,
        // narrows these lists instead of searching the tree.
        this.foldersAdapter.setSnapshot(query, folders);
        this.itemsAdapter.setSnapshot(query, items);
    }

    public void applyQuery(String query) {
        // Filter.filter returns at once; matching runs on a worker thread and results are
        // published later, so counts change after this call.
        if (this.foldersAdapter != null)
            this.foldersAdapter.getFilter().filter(query);

        if (this.itemsAdapter != null)
            this.itemsAdapter.getFilter().filter(query);
    }

    public List<? extends BaseItem> getFolderItems() {
        return this.foldersAdapter.getItems();
    }

    public List<? extends BaseItem> getItems() {
        return this.itemsAdapter.getItems();
    }

    public boolean isEmpty() {
        // True only when both tabs have no rows.
        return this.foldersAdapter.getCount() == 0 &&
                this.itemsAdapter.getCount() == 0;
    }

    public SearchResultsAdapter getFoldersAdapter() {
        return this.foldersAdapter;
    }

    public SearchResultsAdapter getItemsAdapter() {
        return this.itemsAdapter;
    }
    //endregion
}
