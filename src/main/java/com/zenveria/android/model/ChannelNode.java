package com.zenveria.android.model;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.model.ChannelsTreeModel.UpdateFlag;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One node of a ChannelsTreeModel, identified by its slug. Fields are volatile so the
 * unsynchronized getters see the latest write.
 */
public class ChannelNode {

    private final String slug;
    private final ChannelNode parent;
    private volatile ChannelData data;
    private volatile List<ChannelNode> children;
    private volatile List<AbstractElement> elements;
    private volatile Channel element;
    private volatile UpdateFlag updateFlag;
    final ChannelsTreeModel tree;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    ChannelNode(ChannelsTreeModel tree, String slug, ChannelNode parent) {
        this.tree = tree;
        this.updateFlag = UpdateFlag.NONE;
        this.slug = slug;
        this.parent = parent;
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Create a child node of this node and add it to the tree.
     */
    private ChannelNode createChild( final String slug ) {

        final ChannelNode node = new ChannelNode(this.tree, slug, this);
        // Callers use the node returned by addNode.
        return tree.addNode(node);
    }

    private void setData(final ChannelData data) {
        this.data = data;
    }

    /**
     * Synchronized on the node, so a swap cannot interleave with compareAndSwapFlag.
     */
    public synchronized UpdateFlag swapUpdateFlag(final UpdateFlag flag) {
        final UpdateFlag old = updateFlag;
        updateFlag = flag;
        return old;
    }

    /**
     * Returns the previous flag after a swap, or the unchanged current flag otherwise. A result
     * equal to expected therefore means the swap took place.
     */
    public synchronized UpdateFlag compareAndSwapFlag(UpdateFlag expected, UpdateFlag update) {
        if ( updateFlag == expected ) {
            return swapUpdateFlag(update);
        } else {
            return updateFlag;
        }
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Returns the Channel Path between the Given Channel and this Channel Node
     * @return an ancestral path to the given channel
     */
    public List<ChannelNode> ancestorPath( final ChannelId channel ) {
        // collectAncestors runs from this node up to the target. Reversing puts the target first;
        // for example C→B→A with target A gives [A, B, C]. Lists shorter than two skip the
        // reverse, including the immutable empty list returned when the channel is not an
        // ancestor.
        List<ChannelNode> path = this.collectAncestors(channel);
        if(path.size() > 1) Collections.reverse(path);
        return path;
    }

    //-------------------------------------------------------------------------
    // JSON generation & serialization
    //-------------------------------------------------------------------------


    public void writeJson(final JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("id").value(this.slug);
        writer.name("type").value("folder");
        writer.name("url").value("mfly://folder/" + this.slug );
        writer.name("thumbnailUrl").value("mfly://image/" + this.slug );

        // Read once into a local so the null check and later use see the same value.
        final Channel el = this.element;
        if (el != null) {
            writer.name("date").value(AppUtils.formatIso8601(el.getPosition()));
            writer.name("name").value(el.title);
            writer.name("description").value(el.subtitle);
        }

        final List<AbstractElement> elements = this.elements;
        if ( AppUtils.hasElements(elements) ) {
            writer.name("items");
            writer.beginArray();
            for (AbstractElement element : elements) {
                writer.value(element.slug);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    /**
     * Passing null elements leaves this node's elements unchanged.
     */
    public void updateChildren(ChannelData folderData, List<ChannelData> channelList){

        applyUpdate( folderData, channelList, null );
    }

    public void applyUpdate(ChannelData currentData,
                            List<ChannelData> childData,
                            List<AbstractElement> childElements) {

        //---------------------------------------------------------------------
        //Update this Channel Node w/ the given content. The update is guarded
        //by a synchronized block in order to serialize concurrent access:
        //---------------------------------------------------------------------
        synchronized(this) {
            //Leave this node unchanged when isNewer holds for the given data:
            if(ChannelsTreeModel.isNewer(currentData, this.data)) { return; }

            //Store the given data:
            setData(currentData);

            //Update or create the children, as needed:
            final List<ChannelData> childDatas = childData;
            // childData must not be null. An empty list replaces the children with an immutable
            // empty list.
            if ( childDatas.isEmpty() ) {
                children = Collections.emptyList();
            } else {
                List<ChannelNode> childCollection = new ArrayList<>(childDatas.size());

                //Loop through and update children
                for( ChannelData data : childDatas ) {
                    //Check to see if the Channel already exists
                    ChannelNode node = tree.getNode(data.getChannel());

                    if( node != null ) { //Exists
                        //Replace the node's data unless isNewer holds for the child data:
                        synchronized(node) {
                            if (!ChannelsTreeModel.isNewer(data, node.getData())) {
                                node.setData(data);  //Set the data on the node returned
                            }
                        }

                    } else { //Does not exist
                        //create
                        node = this.createChild(data.getChannel().getChannelSlug());
                        node.setData(data);
                    }
                    childCollection.add(node); //Add the node to our children collection
                }
                // The children list is swapped in whole. Nodes missing from childData drop out of
                // it, and readers keep whatever list they already fetched.
                children = childCollection; //Set the channels fetched to the parent channel node
            }

        }

        //Assign the elements of this channel, if any were given; listeners are
        //notified once below:
        if (childElements != null) {
            // Runs outside the lock with notify false, so listeners are told exactly once, below.
            setElementsAndNotify(childElements, false);
        }

        //---------------------------------------------------------------------
        //Now notify all listeners of this update:
        //---------------------------------------------------------------------
        tree.notifyListeners(this);
    }

    /**
     * Set the Channel Element
     */
    public void setElement(final Channel el) {
        this.element = el;
    }

    /**
     * Set the elements of this node and notify the listeners
     */
    public void setElements(final List<AbstractElement> childElements) {

        this.setElementsAndNotify(childElements, true);
    }

    /**
     * The stored list is a read-only view of the caller's list, so later changes the caller makes
     * to that list still show through. A null list throws.
     */
    protected void setElementsAndNotify(final List<AbstractElement> childElements, boolean notify) {
        //Assign the immutable list of elements in this channel:
        elements = Collections.unmodifiableList(childElements);

        //Update the sub channels that correspond to channel elements:
        //Are there any elements in this list?
        final List<AbstractElement> subchannels = childElements;
        if (AppUtils.hasElements(subchannels)) {
            //Yes. Then locate any channel elements that can be
            //associated with a child node...
            for (AbstractElement sub : subchannels) {
                // The cast below requires every element for which isChannel holds to be a
                // Channel.
                if (sub.isChannel()) {
                    //A channel element? locate the corresponding child
                    //tree node (if any):
                    final ChannelNode node = tree.getNodeByKey(sub.slug);

                    //Found a corresponding node? Assign the element to it:
                    if (node != null) {
                        node.setElement( (Channel) sub);
                    }
                }
            }
        }

        //Notify all listeners, if requested:
        if(notify)
            tree.notifyListeners(this);

    }

    /**
     * Get this nodes parent
     */
    public ChannelNode getParent() {
        return this.parent;
    }

    /**
     * Collect the ancestors of this channel node
     */
    public List<ChannelNode> collectAncestors(final ChannelId channel) {
        //Init a reference to the current node:
        ChannelNode
        cn = this;

        //Collect the key into the target channel:
        final String key = channel.getChannelSlug();
        List<ChannelNode> ancestors = new ArrayList<>(6);

        // The walk starts with this node, so a target equal to this node yields a one-element
        // list. It stops at the root, whose parent is null.
        do {
            ancestors.add(cn);

            //Is this node's slug equivalent to the given key?
            if (key.equals(cn.slug)) {
                //Yes. The target channel has been found (and all of its ancestors
                //collected) --- return immediately:
                return ancestors;
            }

            //Move to the parent node:
            cn = cn.parent;

        } while (cn != null);

        //Target channel was not found among the ancestors:
        return Collections.emptyList();
    }

    /**
     * Get the Nodes Children
     */
    public List<ChannelNode> getChildren() {
        return children;
    }

    /**
     * List of all elements in this node
     */
    public List<AbstractElement> getElements() {
        return elements;
    }

    /**
     * Get the channel data of this node
     */
    public ChannelData getData() {
        return this.data;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof ChannelNode)
        {
            ChannelNode otherCount = (ChannelNode) object;
            // Equality uses only the slug, matching hashCode. Tree, data and flags are ignored.
            result = this.slug.equals(otherCount.getSlug());
        }
        return result;
    }

    public ChannelId getChannelId() {
        final ChannelData d = getData();
        // Without data, the id is built from the slug and the tree's contextId.
        return d != null ? d.getChannel() :
                ChannelId.of(slug, tree.contextId);
    }

    public Channel getElement() {
        return element;
    }

    public final ChannelsTreeModel getTree() {
        return tree;
    }

    @Override
    public int hashCode() {
        return slug.hashCode();
    }

    public synchronized boolean hasData() {
        // Data with a non-positive sync time counts as absent, the same rule the mappers use for
        // loading counts.
        return data != null && data.getSyncTime() > 0;
    }

    @Override
    public String toString() {
        // Read once into a local so the null check and size come from the same list.
        final List<ChannelNode> children = this.children;
        return "ChannelNode"
                + "[slug="          + slug
                + ",data="          + data
                + ",subchannels count ="  + (children != null ? children.size() : 0)
                + "]";
    }

}
