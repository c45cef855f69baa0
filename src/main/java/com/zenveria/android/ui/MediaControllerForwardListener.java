/*
 * Click handler for the forward button: it jumps 30 seconds ahead, or to the end when fewer
 * remain, then refreshes progress.
 */
package com.zenveria.android.ui;

import android.view.View;

class MediaControllerForwardListener implements View.OnClickListener
{
	MediaControllerForwardListener(MediaController parent)
	{
		controller = parent;
	}
	
	final MediaController controller;

	@Override
	public void onClick(View v) 
	{
        int pos = controller.player.getPosition();
        int duration = controller.player.getDuration();
        
        // Example: position 100,000 and duration 125,000 give 130,010, which is not below 125,000,
        // so the seek goes to 125,000.
        if (pos + 30000 + 10 < duration) { // 30 seconds must fit, rounding safety buffer of +10 ms
        	controller.player.seekTo(pos + 30000); // jump forward 30 seconds
        } 
        
        else {
        	controller.player.seekTo(duration);
        }
        
        controller.setProgress(true);
	}
}
