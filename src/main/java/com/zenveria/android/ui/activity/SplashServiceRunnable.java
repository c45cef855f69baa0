/*
 * Authenticates the activity's content store, logging an AuthException instead of throwing it so
 * the running thread carries on.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.channelcache.AuthException;

class SplashServiceRunnable implements Runnable
{
	final SplashActivity activity;
	SplashServiceRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		try
		{
			activity.contentStore.authenticate();
		}
		catch (AuthException e)
		{
			SplashActivity.logger.error(e);
		}
	}
}
