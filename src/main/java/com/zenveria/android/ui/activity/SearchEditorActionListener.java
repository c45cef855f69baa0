/*
 * Hides the soft keyboard and consumes the event when an Enter key-down arrives; other actions,
 * key-ups and null events are left to default handling.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final SearchMediaActivity activity;
	SearchEditorActionListener(SearchMediaActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// event is null for plain IME actions, so those take the false branch and are not
		// consumed.
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			InputMethodManager manager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		else return false;
	}
}
