/*
 * Click handler on the running line that switches between the full controls and the running line.
 */
package com.zenveria.android.ui;

import android.view.View;

class MediaControllerRunningLineClickListener implements View.OnClickListener
{
	MediaControllerRunningLineClickListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public void onClick(View v) 
	{
		// Reads the shared static flag, so the toggle follows whatever mode any controller last
		// set.
		if (MediaController.contentVisible) {
			controller.showRunningLine();
		}
		else {
			controller.showContent();
		}
	}
}
