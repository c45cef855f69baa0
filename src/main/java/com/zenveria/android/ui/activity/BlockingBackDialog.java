/*
 * A dialog whose back key does nothing: the empty override replaces Dialog's default back
 * handling, so pressing back can neither dismiss nor cancel it.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.Context;

class BlockingBackDialog extends Dialog
{
	final ChannelActivity activity;

	BlockingBackDialog(ChannelActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	public void onBackPressed()
	{
	}
}
