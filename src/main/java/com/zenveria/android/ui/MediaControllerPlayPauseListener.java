/*
 * Click handler for the pause button: it toggles playback and then refreshes the controller
 * without starting the updater thread.
 */
package com.zenveria.android.ui;

import android.view.View;

class MediaControllerPlayPauseListener implements View.OnClickListener
{
	MediaControllerPlayPauseListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public void onClick(View v) 
	{
		controller.togglePlayback();
		controller.show(false);
	}
}
