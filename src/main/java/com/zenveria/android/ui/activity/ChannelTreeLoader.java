/*
 * Loads the channels tree for the storage manager's current context off the UI thread and hands it
 * to a ChannelTreeApplier on the UI thread.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ChannelsTreeModel;

class ChannelTreeLoader implements Runnable
{
	final SearchMediaActivity activity;
	ChannelTreeLoader(SearchMediaActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public void run()
    {
		// Once the activity has stopped, the load is skipped entirely.
		if (!activity.isStopped())
		{
            ChannelsTreeModel newModel = BasePlayerActivity.zenveriaEvents.getPlaylistStore().getChannelsTree(BasePlayerActivity.zenveriaEvents.getStorageManager().getCurrentContext());
            activity.runOnUiThread(new ChannelTreeApplier(this, newModel));
		}

    }
}
