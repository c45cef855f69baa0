/*
 * Runnable that the updater path posts to the controller's handler to refresh the progress views
 * with a captured position and duration.
 */
package com.zenveria.android.ui;

class MediaControllerProgressRunnable implements Runnable
{
	MediaControllerProgressRunnable(MediaController parent, int pos, int duration)
	{
		controller = parent;
		position = pos;
		this.duration = duration;
	}
	
	final MediaController controller;
	final int position, duration;

	@Override
	public void run() 
	{
    	// Checked again when the runnable runs, because a drag or preparation may have started
    	// after it was posted.
    	if (controller.dragging == false && !controller.player.isPreparing()) {
    		controller.updateProgressViews(position, duration);
    	}
	}
}
