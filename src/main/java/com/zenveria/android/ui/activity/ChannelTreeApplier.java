/*
 * Runs on the UI thread to install a newly loaded channels tree in the search adapter, then
 * re-applies the activity's last query so the results use the new tree.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ChannelsTreeModel;

class ChannelTreeApplier implements Runnable
{
	final ChannelTreeLoader parent;
    final ChannelsTreeModel model;
	ChannelTreeApplier(ChannelTreeLoader parent, ChannelsTreeModel newModel)
	{
		this.parent = parent;
		this.model = newModel;
	}
	
	@Override
	public void run()
	{
		parent.activity.searchAdapter.setChannelsTree(model);
		parent.activity.searchAdapter.applyQuery(parent.activity.lastQuery);
	}
}
