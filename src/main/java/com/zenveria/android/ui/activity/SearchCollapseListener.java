/*
 * Intercepts collapse of the search action view. An empty query finishes the search activity, a
 * non-empty one is cleared, and in both cases the collapse is vetoed.
 */
package com.zenveria.android.ui.activity;

import android.text.TextUtils;
import android.view.MenuItem;

class SearchCollapseListener implements MenuItem.OnActionExpandListener
{
	final SearchMediaActivity activity;
	SearchCollapseListener(SearchMediaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		// Without a search text field, the collapse goes ahead normally.
		if (activity.searchText != null)
		{
			if (TextUtils.isEmpty(activity.searchText.getText()))
				activity.finish();
			else
				activity.searchText.setText("");
			
			//the search view itself is not collapsed
			return false;
		}
		else
			return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		return true;
	}

}
