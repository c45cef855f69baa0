/*
 * Click handler for "previous": past the first 10 seconds it rewinds the current episode, and
 * otherwise it reloads the current episode into the hosting player activity.
 */
package com.zenveria.android.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.activity.BasePlayerActivity;

public class PlayPreviousClickListener implements View.OnClickListener 
{
	private Context context;
	
	public PlayPreviousClickListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onClick(View v) 
	{
		PlayerManagerService playerService = Zenveria.requirePlayerService();
		Episode episode = playerService.loadCurrentEpisode();
		
		// Example: at 12,000 ms, which is more than 10,000, the service seeks to 0; at 4,000 ms
		// with an episode loaded, the activity gets onEpisodeChanged. With no episode, it always
		// seeks to 0.
		if (playerService.getPosition() > 10 * DateUtils.SECOND_IN_MILLIS || episode == null) {
			playerService.seekTo(0);
		}
		else {
			if (episode != null) {
				((BasePlayerActivity)context).onEpisodeChanged(episode);
			}
		}
	}
}
