/*
 * Records every query change on the activity and filters the results through the adapter; submits
 * are left to default handling.
 */
package com.zenveria.android.ui.activity;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener
{
	final SearchMediaActivity activity;
	SearchQueryListener(SearchMediaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onQueryTextChange(String newText)
	{
		activity.lastQuery = newText;
		// Queries shorter than two characters, such as "a" or "", send the results pager back to
		// its first page.
		if (newText.length() < 2)
			activity.resultsPager.setCurrentItem(0);
		activity.searchAdapter.applyQuery(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		return false;
	}
}
