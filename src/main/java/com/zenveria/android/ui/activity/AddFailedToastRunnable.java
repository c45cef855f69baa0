/*
 * Shows the notification_add_failed string as a short toast over the channel activity each time it
 * is run, packaged as a Runnable so it can be handed to anything that runs tasks.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class AddFailedToastRunnable implements Runnable
{
	final ChannelActivity activity;

	AddFailedToastRunnable(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Toast.makeText(this.activity, R.string.notification_add_failed, Toast.LENGTH_SHORT).show();
	}
}
