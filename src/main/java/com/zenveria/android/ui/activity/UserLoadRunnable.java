/*
 * Acts on a ChannelFutureTask's key: a null or empty key does nothing; otherwise it finds the
 * channel's user for that key, requests context authorization for that user, launches the channel
 * under the user's account and display name, then finishes the activity.
 */
package com.zenveria.android.ui.activity;

import android.text.TextUtils;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserName;

class UserLoadRunnable implements Runnable
{
	final ChannelFutureTask source;

	UserLoadRunnable(ChannelFutureTask source)
	{
		this.source = source;
	}

	@Override
	public void run()
	{
		if (!TextUtils.isEmpty(this.source.key))
		{
			User user = this.source.channel.findUser(this.source.key);
			UserName userName = new UserName(user.accountName, user.getDisplayName());

			BasePlayerActivity.zenveriaEvents.requestContextAuth(ContextId.ofUser(user));
			this.source.owner.activity.launchChannel(this.source.channel.slug, userName);
			this.source.owner.activity.finish();
		}
	}
}
