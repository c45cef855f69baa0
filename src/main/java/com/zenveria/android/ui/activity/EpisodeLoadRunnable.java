/*
 * Looks up an episode in the app database by an ItemId built from the episode id, the activity's
 * content source name and its active username, and passes it to onEpisodeChanged only when found;
 * a missing episode is ignored.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Episode;

class EpisodeLoadRunnable implements Runnable
{
	final ChannelActivity activity;
	final String episodeId;

	EpisodeLoadRunnable(ChannelActivity activity, String episodeId)
	{
		this.activity = activity;
		this.episodeId = episodeId;
	}

	@Override
	public void run()
	{
		Episode episode = Zenveria.getDatabase().findEpisode(ItemId.ofSlugs(this.episodeId, this.activity.contentSourceName2, this.activity.activeUsername));

		if (episode != null)
			this.activity.onEpisodeChanged(episode);
	}
}
