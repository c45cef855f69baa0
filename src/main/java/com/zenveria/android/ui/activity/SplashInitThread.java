/*
 * Splash setup off the UI thread. It can sync device settings over the network, then loads the
 * current show, applies its settings and either asks for a custom code or goes on to launch.
 * Interruption checks between stages make the thread return early. On a successful source
 * selection it converts episode media if the database reports migration, posts launch messages and
 * status 1, creates the nomedia file, shows the now-playing notification and calls checkLaunch
 * once at least 500 ms have passed since start.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.ContentManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;

class SplashInitThread extends Thread
{
	final SplashActivity activity;
	final boolean reloadSettings;
	final boolean notify;
	/**
	 * The string argument becomes the thread's name.
	 */
	SplashInitThread(SplashActivity activity, String string, boolean reloadSettings, boolean notify)
	{
		super(string);
		this.activity = activity;
		this.reloadSettings = reloadSettings;
		this.notify = notify;
	}

	@Override
	public void run()
	{
		long timeStarted = System.currentTimeMillis();
		if (isInterrupted())
			return;
		NetworkManager networkManager = Zenveria.getConnectionHelper();

		if (reloadSettings)
		{
			// startNetworkSync(false) reports whether device settings were obtained; the online
			// path below runs only when this holds and notify is set.
			boolean deviceSettingsOK = activity.startNetworkSync(false);

			if (isInterrupted())
				return;
			
			if (notify && deviceSettingsOK)
			{
			    //only posted when moving from offline to online
			    if (Zenveria.isOffline()) activity.zenveria.publishEvent(new StatusEvent(StatusEvent.Status.ONLINE));
			    // The updater restart runs on its own thread, so this one continues without
			    // waiting for it.
			    new OfflineModeThread(this).start();
			}
			
            // finally, send messages for
			// this device that are pending
			// delivery
			networkManager.startPostWhenOnline();
		}
		
		activity.releaseServices();

		activity.postUpdate();
		if (isInterrupted())
			return;

		//
		// LOAD CURRENT SHOW
		// -----------------
		//
		String browseSlug = Zenveria.getContentSources().getCurrentSlug();
		final ContentManager contentManager = Zenveria.getContentSources();
		ContentSource currentShow = null;
		DeviceSettings settings = null;
		// With reloadSettings, the show is loaded with true and its settings are applied to the
		// app. Otherwise it is loaded with false, settings stay null and the code prompt below
		// cannot trigger.
		if (reloadSettings)
		{
		    currentShow = contentManager.loadShow(browseSlug, true);
	        if (currentShow != null)
	        {
	            settings = (DeviceSettings) contentManager.getSettings(currentShow.slug).getValue();
	            if(settings != null)
	            {
	                activity.zenveria.applyDeviceSettings(settings);
	            }
	        }
		}
        else
        {
            currentShow = contentManager.loadShow(browseSlug, false);
        }

		if (isInterrupted())
			return;
		
		// Setting companyCodeValid before posting means later runs on the same activity skip the
		// prompt, as does any run where a custom code is already set.
		if (settings != null && settings.isPromptForCustomSource() && (!activity.companyCodeValid && Zenveria.customMcode == null))
		{
		    activity.companyCodeValid = true;
		    activity.handler.post(new SplashRetryRunnable(this));
		}
		else
		{
            if (isInterrupted())
                return;
            if (activity.handleSourceSelected(currentShow))
            {
                if(Zenveria.getDatabase().isContentSourceMigrated())
                {
                    Zenveria.getDatabase().convertEpisodeMedia();
                }
                
                activity.sendLaunchMessages();
                // Message 1 switches the splash status text through SplashMessageHandler.
                activity.handler.sendEmptyMessage(1);
                //
                // Create No Media File
                // --------------------
                //
                if (isInterrupted())
                    return;
                activity.createNomediaFile();
    
                activity.showNowPlayingNotification();
    
                if (isInterrupted())
                    return;
                
                if (isInterrupted())
                    return;
    
                // Example: if setup took 120 ms, SplashFinishRunnable is posted for 380 ms later;
                // if it took 700 ms, checkLaunch runs at once on this background thread.
                long timeUpdated = System.currentTimeMillis();
                long timeElapsed = timeUpdated - timeStarted;
                if(timeElapsed > 500)
                {
                    activity.checkLaunch();
                }
                else
                {
                    activity.handler.postDelayed(new SplashFinishRunnable(this), 500 - timeElapsed);
                }
            }
            else
            {
                activity.handler.post(new SplashErrorRunnable(this));
            }
            // The reference is cleared after either launch outcome.
            activity.splashThread = null;
		}
	}
}
