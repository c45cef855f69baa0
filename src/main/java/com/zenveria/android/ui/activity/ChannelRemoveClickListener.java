/*
 * Confirms a removal: for an unbound active user, DelayedRemoveTask is scheduled at once on the
 * secondary timer thread; for an authenticated-only source, authentication is cleared, the default
 * user selected and the activity closed; otherwise the click does nothing.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.UserName;

class ChannelRemoveClickListener implements DialogInterface.OnClickListener
{
	final ChannelActivity activity;

	ChannelRemoveClickListener(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
		if (this.activity.contentSource2.isUnboundUser(this.activity.activeUsername))
		{
			Zenveria.gcTimerSecondary.schedule(new DelayedRemoveTask(this), 0L);
		}
		else if (this.activity.contentSource2.isAuthenticatedOnly())
		{
			this.activity.contentSource2.setAuthenticated(false);
			this.activity.selectUser(UserName.DEFAULT_USER);
			this.activity.finish();
		}
	}
}
