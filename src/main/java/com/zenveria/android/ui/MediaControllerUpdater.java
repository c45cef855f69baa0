package com.zenveria.android.ui;

import com.zenveria.android.utils.InterruptibleThread;

class MediaControllerUpdater extends InterruptibleThread
{
	public MediaControllerUpdater(MediaController parent)
	{
		super("[MediaController.Updater]");
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	protected void doWork() throws InterruptedException 
	{
		running = true;
		while (running)
		{
			checkInterrupted();
			if (controller.dragging) 
			{
				// Ends this thread; onStopTrackingTouch starts a new one.
				running = false; // stop updating while the user drags the seekbar
			}
			else
			{
				if (!controller.player.isPreparing()) {
					controller.setProgress(false);
				}

				// Progress 250 gives 750 ms, 700 gives 300, which is raised to 500, and 1000 gives
				// 1000.
				long nextDelay = 1000L - controller.progress % 1000L; // one full update per second, corresponding to refresh rate of progress text
				if (nextDelay < 500L) nextDelay = 500L;
				pause(nextDelay);	
			}
		}
	}
}
