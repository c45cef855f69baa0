/*
 * Finishes the search activity when the search field loses focus while still empty; gaining focus,
 * or having any text, keeps it open.
 */
package com.zenveria.android.ui.activity;

import android.text.TextUtils;
import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener
{
	final SearchMediaActivity activity;
	SearchFocusListener(SearchMediaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus && TextUtils.isEmpty(activity.searchText.getText()))
			activity.finish();
	}
}
