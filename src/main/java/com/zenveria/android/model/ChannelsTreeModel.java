/*
 * Holds the channel nodes of one ContextId in a map keyed by channel slug, starting with a root
 * node created in the constructor. Lookups and insertions lock the map, and listeners sit in a
 * list with its own lock. Updates from a ChannelSyncResult are handed to the node itself.
 * notifyListeners tells each registered listener that a node changed.
 */
package com.zenveria.android.model;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.ChannelSyncResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelsTreeModel {
	
	private static final Logger LOG = Logger.createNamed(ChannelsTreeModel.class
			.getSimpleName());
	
	/** Context of this model */
	final ContextId contextId;
	
	/** All channel nodes of this model keyed by their slug */
	private final Map<String, ChannelNode> nodes = new HashMap<String, ChannelNode>();
	
	/** Root node of this model */
	private final ChannelNode root;
	
	/** List of listeners for model updates */
	private final List<ChannelNodeListener> listeners = new ArrayList<ChannelNodeListener>(5);
	
	public ChannelsTreeModel(ContextId contextId) {
		this.contextId = contextId;
		// The root is built with "__root__" and a null parent and stored through addNode, so the
		// map holds it like any other node.
		this.root = addNode(new ChannelNode(this, "__root__", null));
	}
	
	/**
	 * True only when other exists and its sync time is strictly later; equal times, say 100 and
	 * 100, give false.
	 */
	protected static boolean isNewer(ChannelData current, ChannelData other) {
		return other != null && other.getSyncTime() > current.getSyncTime(); 
	}

	public ContextId getContextId() {
		return this.contextId;
	}
	
	/**
	 * Rejects ids from another content source or user, because the map keys are bare slugs and
	 * would otherwise mix contexts.
	 */
	public ChannelNode getNode(ChannelId channelId) {
		if (!channelId.belongsTo(getContextId())) {
			throw new IllegalArgumentException("channelId");
		}
		return getNodeByKey(channelId.getChannelSlug());
	}
	
	protected ChannelNode addNode(ChannelNode node) {
		synchronized (this.nodes) {
			// Adding a node whose slug is already present replaces the earlier node.
			this.nodes.put(node.getSlug(), node);
		}
		return node;
	}
	
	public ChannelNode getNodeByKey(String channelSlug) {
		synchronized (this.nodes) {
			return this.nodes.get(channelSlug);
		}
	}
	
	public void applyUpdate(ChannelNode node, ChannelSyncResult result) {
		node.applyUpdate(result.getParent(), result.getChildren(), result.getElements());
	}
	
	public boolean removeListener(ChannelNodeListener listener) {
		synchronized (this.listeners) {
			return this.listeners.remove(listener);
		}
	}
	
	public void addListener(ChannelNodeListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}
	
	public ChannelNode getRoot() {
		return this.root;
	}

	protected void notifyListeners(ChannelNode node) {
		ChannelNodeListener[] listeners;
		synchronized (this.listeners) {
			if (this.listeners.isEmpty()) {
				return;
			}
			// Copies the list under the lock and then calls listeners outside it, so a listener
			// may add or remove listeners during its own callback.
			listeners = this.listeners.toArray(new ChannelNodeListener[this.listeners.size()]);
		}
		
		ChannelId channel = node.getChannelId();
		for (ChannelNodeListener listener : listeners) {
			try {
				listener.onChannelNodeUpdated(channel, node);
			}
			catch (RuntimeException e) {
				LOG.logError(e);
			}
		}
	}


	@Override
	public String toString() {
		return new StringBuilder().append("ChannelsTreeModel").append('[').append("root=")
				.append(this.root).append(']').toString();
	}

	public static enum UpdateFlag {
		NONE,
		UPDATE_CHANNEL;
	}
}
