/*
 * Asks the server for content changes since owner.syncKey and marks the channel tree stale
 * accordingly. If the returned revision equals the stored key, only the optional channelId is
 * considered, and it is synced only when it has no data or no sync time yet. Otherwise the whole
 * model or just the listed channel slugs are marked for update, the new revision is stored, the
 * requested channel is synced immediately if affected, and the model is synced last. API and I/O
 * errors are logged.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelData;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.response.ContentUpdatesResponse;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.Priority;

import java.io.IOException;
import java.util.Set;

class DeltaSyncRunnable implements Runnable {
	
	final ChannelSyncManager owner;
	final ContextId contextId;
	final ChannelId channelId;

	DeltaSyncRunnable(ChannelSyncManager owner, ContextId contextId, ChannelId channelId) {
		this.owner = owner;
		this.contextId = contextId;
		this.channelId = channelId;
	}
	
	public void run() {
		try {
			ContentUpdatesResponse updatesResponse = owner.api.fetchContentUpdates(contextId, owner.syncKey);
			String revisionId = updatesResponse.getRevisionId();
			ChannelsTreeModel model = owner.getModelProvider().getChannelsTree(contextId);
	
			if (AppUtils.isEqualNonNull(revisionId, owner.syncKey)) {
				if (channelId != null) {
					ChannelNode channel = model.getNode(channelId);
					if (channel != null) {
						ChannelData channelData = channel.getData();
						// Missing data or a sync time of 0 both trigger an immediate sync of the
						// requested channel.
						if (channelData == null || channelData.getSyncTime() == 0) 
							owner.requestSync(channelId, Priority.IMMEDIATE);
					}
				}
				return;
			}
			
			ChannelSyncManager.log.logDebug("deltaSync revision changed: " + revisionId);
			Set<String> updatedChannelSlugs = updatesResponse.getUpdatedChannels();
			// An empty slug set names no specific channels, so the whole model is marked instead.
			boolean fullUpdate = updatedChannelSlugs.isEmpty();
			if (fullUpdate) {
				owner.markModelForUpdate(model);
			} else {
				owner.markChannelsForUpdate(model, updatedChannelSlugs);
			}
			
			owner.syncKey = revisionId;
			if (channelId != null && (fullUpdate || updatedChannelSlugs.contains(channelId.getChannelSlug()))) {
				ChannelNode channel = model.getNode(channelId);
				if (channel != null) {
					// the channel is synced right away below
					channel.swapUpdateFlag(ChannelsTreeModel.UpdateFlag.NONE);
				}
				owner.requestSync(channelId, Priority.IMMEDIATE);
			}
			
			owner.syncModel(model);
		} catch (ErrorMessageException ex) {
			ChannelSyncManager.log.logError(ex);
		} catch (IOException ex) {
			ChannelSyncManager.log.logError(ex);
		}
	}

}
