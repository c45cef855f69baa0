/*
 * Long-click handler on the title and running line that stops the player through
 * MediaController.onLongPress.
 */
package com.zenveria.android.ui;

import android.view.View;

class MediaControllerLongClickListener implements View.OnLongClickListener
{
	MediaControllerLongClickListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public boolean onLongClick(View v) 
	{
    	controller.onLongPress();
        // Returning true consumes the long click, so no normal click follows it.
        return true;
	}
}
