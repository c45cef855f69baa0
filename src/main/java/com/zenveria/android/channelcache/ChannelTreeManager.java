/*
 * Keeps one ChannelsTreeModel per context and builds and populates each tree on demand. It also
 * writes trees and items to JSON with Gson's JsonWriter. Population walks nodes recursively:
 * channel data comes from the node or the database. The node's Channel and element list are
 * requested through two async loaders whose callbacks fill the node later. Network syncs go
 * through a lazily created ChannelSyncManager that is rebuilt after shutdown. Each new manager
 * gets the same listener, which starts media preloading when a sync completes.
 */
package com.zenveria.android.channelcache;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.ChannelData;
import com.zenveria.android.model.ChannelDataQuery;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelListQuery;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.net.Preloader;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.Priority;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelTreeManager {
    static final Logger LOG = Logger.createNamed(ChannelTreeManager.class.getSimpleName());
    private final ChannelLoader channelLoader = new ChannelLoader(this);
    private final ElementListLoader listLoader = new ElementListLoader(this);
    @SuppressWarnings("SpellCheckingInspection")
    private final Map<ContextId, ChannelsTreeModel> treesByContext = new ConcurrentHashMap<>();
    private final SettingsManager storage = Zenveria.getInstance().getStorageManager();

    /**
     * Package-visible because ElementListLoader reads it directly. It is null until getFetcher
     * first runs, and after release it keeps the shut-down instance.
     */
    ChannelSyncManager fetcher;
    /**
     * A single listener instance, so release removes exactly the one that getFetcher attached.
     */
    private final ChannelSyncListener fetchListener = new ChannelLoadListener(this);

    /**
     * Fills node and then its subtree. Callers pass fetchModel true only for the root, and the
     * recursion passes false, so channelLoader is asked only for the root's Channel. A node
     * without stored data is looked up in the database by its slug within contextId.
     */
    private void populateTreeModel(ChannelNode node, boolean fetchModel, ContextId contextId) {
        ChannelId channelId;
        ChannelData channelData;

        if (node.hasData()) {
            channelData = node.getData();
            channelId = channelData.getChannel();
        } else {
            channelId = ChannelId.of(node.getSlug(), contextId);
            channelData = fetchChannelModel(channelId);
        }

        if (fetchModel) {
            channelLoader.fetch(channelId, new ModelFillCallback(this, node), true, DataSource.CD);
        }

        // A null row, or a sync time of zero or less, counts as not yet synced, so the children
        // and element list are not touched.
        if (channelData != null && channelData.getSyncTime() > 0) {

            // Child rows are queried only when the stored child count is positive; otherwise an
            // empty list spares the database call.
            List<ChannelData> items = channelData.getChannelCount() > 0 ? loadChannelItems(channelId) : Collections.<ChannelData>emptyList();

            node.updateChildren(channelData, items);


            // The element list arrives asynchronously; ElementListCallback sets it on this node
            // when the load succeeds.
            listLoader.fetch(channelId, new ElementListCallback(this, node), true, DataSource.CD);

            // Children are read after updateChildren, so the recursion covers the nodes just built
            // from items.
            List<ChannelNode> children = node.getChildren();

            if (children != null) {
                for (ChannelNode child : children) {
                    populateTreeModel(child, false, contextId);
                }
            }
        }
    }

    /**
     * Writes the node as a member named by its slug, followed by its item elements as sibling
     * members, skipping slugs in writtenItems. Channel elements are followed only when recursive
     * is true. A node with no elements falls back to its child nodes when recursive is true.
     * Returns false and writes nothing for a null node or one without a Channel.
     */
    private boolean writeTreeElements(ChannelNode rootNode, JsonWriter writer, boolean recursive, Set<String> writtenItems) throws IOException {
        List<AbstractElement> elements;

        boolean result = false;


        if (rootNode != null && rootNode.getElement() != null) {
            writer.name(rootNode.getSlug());
            rootNode.writeJson(writer);

            elements = rootNode.getElements();
            if (AppUtils.hasElements(elements)) {

                ChannelsTreeModel channelsTree = rootNode.getTree();

                for (AbstractElement el : elements) {

                    if (el.isChannel()) {
                        if (recursive) {
                            // A child channel is resolved by slug through the node's tree; if no
                            // node is found, the recursive call writes nothing and returns false.
                            ChannelNode childNode = channelsTree.getNodeByKey(el.slug);

                            writeTreeElements(childNode, writer, recursive, writtenItems);
                        }
                    } else if (el instanceof AbstractItem && (writtenItems == null || !writtenItems.contains(el.slug))) {
                        AbstractItem e = (AbstractItem) el;
                        writer.name(el.slug);
                        e.writeJson(writer);
                    }
                }
            } else if (recursive) {
                final List<ChannelNode> channels = rootNode.getChildren();

                if (AppUtils.hasElements(channels)) {
                    for (ChannelNode channel : channels) {
                        writeTreeElements(channel, writer, recursive, writtenItems);
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Builds a sync manager on first use and again after shutdown, attaching fetchListener to each
     * new one.
     */
    final ChannelSyncManager getFetcher() {
        if (fetcher == null || fetcher.isShutdown()) {
            fetcher = new ChannelSyncManager();
            fetcher.addListener(fetchListener);
        }
        return fetcher;
    }


    public SyncResultSource requestChannel(ChannelId channelId, Priority priority) {
        return getFetcher().requestSync(channelId, priority);
    }


    public ElementListLoader getListLoader() {
        return listLoader;
    }

    /**
     * Returns the channel tree of the given context, creating it if needed, and repopulates it.
     *
     * @param tab context of the tree; {@code null} yields {@code null}
     * @see ChannelsTreeModel
     */
    public ChannelsTreeModel loadChannelsTree(ContextId tab) {
        ChannelsTreeModel treeModel;


        if (tab == null) {
            treeModel = null;
        } else {
            treeModel = treesByContext.get(tab);

            if (treeModel == null) {
                treeModel = new ChannelsTreeModel(tab);
                treesByContext.put(tab, treeModel);
            }

            // Unlike getChannelsTree, this populates on every call, existing tree or not, so the
            // root Channel is requested again each time.
            populateTreeModel(treeModel.getRoot(), true, treeModel.getContextId());
        }
        return treeModel;
    }


    /**
     * Reads the stored channel row; populateTreeModel treats a null result as an unsynced channel.
     */
    protected ChannelData fetchChannelModel(ChannelId channelId) {
        return Zenveria.getDatabase().queryFirst(ChannelData.getChannelQuery(), ChannelDataQuery.argsFor(channelId));
    }

    /**
     * Finds the node keyed by the item's slug in the tree of the item's context, creating and
     * populating that tree if needed. Returns null when no node matches.
     */
    public Channel getItemPiece(ItemId itemId) {
        Channel element = null;

        ChannelsTreeModel contextTree = getChannelsTree(itemId.getContext());

        if (contextTree != null) {
            ChannelNode node = contextTree.getNodeByKey(itemId.getItemSlug());
            if (node != null) {
                element = node.getElement();
            }
        }
        return element;
    }


    /**
     * Preloads only when the list is non-empty and the channel's context is unlocked. Each element
     * must also be playable, allowed by the download setting for its media type and pass
     * canDownloadAsset.
     */
    protected void downloadMediaElements(ChannelId channelId, ChannelData data, List<AbstractElement> elements) {
        if (elements != null
                && !elements.isEmpty()
                && Zenveria.getContentSources().isUnlocked(channelId.getContext(), true)) {

            // The download service is obtained once per call, before the loop.
            DownloadService downloadAdapter = Zenveria.getOrStartDownloadService();

            for (AbstractElement el : elements) {
                if (el.isPlayable()) {
                    // The cast relies on playable elements being AbstractItem instances.
                    AbstractItem item = (AbstractItem) el;
                    if (
                            storage.isDownloadAllowed(item.getMediaItemType())
                                    && item.canDownloadAsset()
                            ) {
                        Preloader.preloadEntry(item, downloadAdapter);
                    }
                }
            }
        }
    }


    /**
     * Prefetches through the sync manager, starting one if none is running.
     */
    public void linkChannel(ContextId contextId, ChannelId channelId) {
        getFetcher().prefetchChannel(contextId, channelId);
    }

    /**
     * getChannelsTree creates and populates a missing tree. Output is the versioned object,
     * written recursively from the root.
     */
    public boolean writeContextChannels(ContextId context, JsonWriter writer) throws IOException {
        ChannelsTreeModel channelsTree = getChannelsTree(context);
        return writeChannelsToJsonRecursive(Collections.singletonList(channelsTree.getRoot()), writer, true);
    }

    /**
     * Writes an array holding one object per node, without recursion. An empty collection returns
     * false and writes nothing.
     */
    public boolean writeChannelsToJson(Collection<ChannelNode> channels, JsonWriter writer) throws IOException {
        boolean result;

        if (AppUtils.isEmptyCollection(channels)) {
            result = false;
        } else {
            writer.beginArray();

            Set<String> writtenItems = new HashSet<>();

            if (AppUtils.hasElements(channels)) {
                for (ChannelNode channel : channels) {
                    writer.beginObject();
                    writeTreeElements(channel, writer, false, writtenItems);
                    writer.endObject();
                }
            }

            writer.endArray();

            result = true;
        }

        return result;
    }

    public boolean writeChannelsToJsonRecursive(Collection<ChannelNode> channelsTree, JsonWriter writer, boolean recursive) throws IOException {
        return writeChannelsAndPieces(channelsTree, null, writer, recursive);
    }

    /**
     * Writes one JSON object: a string version member, then each piece under its slug, then each
     * tree node through writeTreeElements. When both collections are empty, it returns false and
     * writes nothing.
     */
    public boolean writeChannelsAndPieces(Collection<ChannelNode> channelsTree, Collection<AbstractItem> pieces, JsonWriter writer, boolean recursive) throws IOException {
        final boolean result;

        if (AppUtils.isEmptyCollection(channelsTree) && AppUtils.isEmptyCollection(pieces)) {
            result = false;
        } else {
            writer.beginObject();

            writer.name("version").value("2");

            Set<String> writtenItems = new HashSet<>();

            if (AppUtils.hasElements(pieces)) {
                for (AbstractItem item : pieces) {
                    writer.name(item.slug);

                    item.writeJson(writer);
                    // Recording the slug keeps writeTreeElements from writing an item that was
                    // already written as a piece.
                    writtenItems.add(item.slug);
                }
            }

            if (AppUtils.hasElements(channelsTree)) {
                for (ChannelNode channel : channelsTree) {
                    writeTreeElements(channel, writer, recursive, writtenItems);
                }
            }

            writer.endObject();
            result = true;
        }

        return result;
    }


    /**
     * Populates only a newly created tree; an existing tree is returned as it is.
     */
    public ChannelsTreeModel getChannelsTree(ContextId tab) {
        ChannelsTreeModel treeModel = treesByContext.get(tab);
        boolean isNew = false;

        if (treeModel == null) {
            treeModel = new ChannelsTreeModel(tab);
            isNew = true;
            treesByContext.put(tab, treeModel);
        }

        if (isNew) {
            populateTreeModel(treeModel.getRoot(), true, treeModel.getContextId());
        }

        return treeModel;
    }


    /**
     * Reads the stored child rows of the channel; called only when the parent's child count is
     * positive.
     */
    protected List<ChannelData> loadChannelItems(ChannelId channel) {
        return Zenveria.getDatabase().queryList(ChannelData.getChildrenQuery(), ChannelListQuery.argsFor(channel));
    }

    /**
     * Shuts the manager down and detaches the listener. The field keeps the stopped instance, so
     * the next getFetcher call builds a fresh one.
     */
    public void release() {
        if (fetcher != null) {
            fetcher.shutdown();
            fetcher.removeListener(fetchListener);
        }
    }

    /**
     * This and the methods below go through getFetcher, so calling them after release starts a new
     * sync manager.
     */
    public void clearCache() {
        getFetcher().clearResults();
    }

    public void refreshChannel(ChannelId channelId) {
        // Refreshes by prefetching the channel within its own context.
        linkChannel(channelId.getContext(), channelId);
    }

    public void clearContext(ContextId contextToClear) {
        getFetcher().cancelContext(contextToClear);
    }

    public int getPendingCount() {
        return getFetcher().getQueuedCount();
    }

    public int getActiveCount() {
        return getFetcher().getSyncCount();
    }


}
