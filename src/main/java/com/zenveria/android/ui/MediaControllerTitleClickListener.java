/*
 * Click handler on the episode title that switches the controller to its running-line display.
 */
package com.zenveria.android.ui;

import android.view.View;

class MediaControllerTitleClickListener implements View.OnClickListener
{
	MediaControllerTitleClickListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public void onClick(View v) 
	{
		controller.showRunningLine();
	}
}
