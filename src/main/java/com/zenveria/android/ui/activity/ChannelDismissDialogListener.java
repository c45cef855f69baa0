/*
 * Click listener that dismisses the dialog whose button was pressed, whichever button it was.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class ChannelDismissDialogListener implements DialogInterface.OnClickListener
{
	final ChannelActivity activity;

	ChannelDismissDialogListener(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
	}
}
