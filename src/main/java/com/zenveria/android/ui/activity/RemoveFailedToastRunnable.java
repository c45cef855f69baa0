/*
 * Shows the notification_remove_failed string as a short toast over the channel activity each time
 * it is run.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class RemoveFailedToastRunnable implements Runnable
{
	final ChannelActivity activity;

	RemoveFailedToastRunnable(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Toast.makeText(this.activity, R.string.notification_remove_failed, Toast.LENGTH_SHORT).show();
	}
}
