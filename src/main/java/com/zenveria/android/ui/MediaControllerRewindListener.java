/*
 * Click handler for the rewind button: it jumps back 10 seconds, clamped at zero, then refreshes
 * progress.
 */
package com.zenveria.android.ui;

import android.view.View;

class MediaControllerRewindListener implements View.OnClickListener
{
	MediaControllerRewindListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public void onClick(View v) 
	{
        int pos = controller.player.getPosition();
               
        // Example: 25,000 seeks to 15,000; 8,000, or exactly 10,000, seeks to 0.
        if (pos > 10000) { 
        	controller.player.seekTo(pos -= 10000); // jump back 10 seconds
        }
        
        else {
        	controller.player.seekTo(0);
        }
        
        controller.setProgress(true);
	}
}
