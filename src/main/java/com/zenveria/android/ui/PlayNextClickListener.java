/*
 * Click handler that asks the player service for the next playable episode and, if one exists,
 * passes it to the hosting player activity.
 */
package com.zenveria.android.ui;

import android.content.Context;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.activity.BasePlayerActivity;

public class PlayNextClickListener implements View.OnClickListener 
{
	private Context context;
	
	public PlayNextClickListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onClick(View v) 
	{
		Episode episode = Zenveria.requirePlayerService().findPlayableEpisode(false);
		
		// The context must be a BasePlayerActivity, or the cast fails; when no episode is found,
		// nothing happens.
		if (episode != null) {
			((BasePlayerActivity)context).onEpisodeChanged(episode);
		}
	}
}
