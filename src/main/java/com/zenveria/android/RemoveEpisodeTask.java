/*
 * Timer task that calls removeEpisode for the dialog's episode when its parent slug is
 * "__favorites__", and saveEpisode for any other parent. A failure sends code 8 to the dialog's
 * handler, which shows a toast. Success broadcasts Zenveria.episodeRemovedIntent from the dialog's
 * context. It runs on the secondary timer thread after the dialog has already been dismissed.
 */
package com.zenveria.android;

import com.zenveria.android.pieces.ContentSource;

import java.util.TimerTask;

class RemoveEpisodeTask extends TimerTask
{
    final EpisodeOptionsDialog dialog;

    RemoveEpisodeTask(EpisodeOptionsDialog dialog)
    {
        this.dialog = dialog;
    }

    public void run()
    {
        boolean success;

        if("__favorites__".equals(dialog.episode.parentSlug))
            success = ContentSource.removeEpisode(dialog.episode);
        else
            success = ContentSource.saveEpisode(dialog.episode);
        
        
        if (!success)
        {
            // updating the server didn't work
            dialog.handler.sendEmptyMessage(8);
        }
        else
        {
            // notify the episode list that the episode was removed
            dialog.getContext().sendBroadcast(Zenveria.episodeRemovedIntent);
        }
    }   
}
