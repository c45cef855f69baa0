package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog and nothing more, whichever button was pressed.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener
{
	final ChannelActivity activity;

	DismissDialogListener2(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
	}
}
