/*
 * Holds either the data of a successful channel sync (root, parent, children, elements) or the
 * exception of a failed one. The two constructors fill disjoint fields, so callers test getError
 * for null to tell them apart.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelData;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;

import java.util.List;

public class ChannelSyncResult {
	
	private Channel root;
	private ChannelData parent;
	private List<ChannelData> children;
	private List<AbstractElement> elements;
	private Exception error;
	
	ChannelSyncResult(Channel root, ChannelData parent, List<ChannelData> children, List<AbstractElement> element) {
		this.root = root;
		this.parent = parent;
		this.children = children;
		this.elements = element;
	}
	
	public ChannelSyncResult(Exception error) {
		this.error = error;
	}

	public Channel getRoot() {
		return root;
	}
	
	public ChannelData getParent() {
		return parent;
	}
	
	public List<ChannelData> getChildren() {
		return children;
	}
	
	public List<AbstractElement> getElements() {
		return elements;
	}
	
	public Exception getError() {
		return error;
	}
	
	/**
	 * True only when the sync failed with an InterruptedException; a successful result has a null
	 * error, which gives false.
	 */
	public boolean isInterrupted() {
		return error instanceof InterruptedException;
	}
}
