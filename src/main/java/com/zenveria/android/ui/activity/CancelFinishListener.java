/*
 * Cancel listener that finishes the channel activity when its dialog is cancelled, so cancelling
 * such a dialog also closes the screen.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener
{
	final ChannelActivity activity;

	CancelFinishListener(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.activity.finish();
	}
}
