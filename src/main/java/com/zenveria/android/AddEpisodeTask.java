/*
 * Timer task that asks the dialog's content source to bind the dialog's episode slug to the chosen
 * user's account, then reports the outcome as a toast. The message is picked and formatted with
 * the user's display name on the timer thread. Only showing the toast is handed to the dialog's
 * handler.
 */
package com.zenveria.android;

import android.content.res.Resources;

import com.zenveria.android.pieces.User;
import com.zenveria.android.video.escomedytv.R;

import java.util.TimerTask;

class AddEpisodeTask extends TimerTask
{
    final EpisodeOptionsDialog dialog;
    final User user;
 
    AddEpisodeTask(EpisodeOptionsDialog dialog, User user)
    {
        this.dialog = dialog;
        this.user = user;
    }

    public void run()
    {
        final Resources res = dialog.getContext().getResources();
        final String toast =
            (dialog.contentSource.authenticateUser(dialog.episode.slug, user.accountName))
            ?
               String.format(res.getString(R.string.episode_added_successfully), user.getDisplayName())
            :
                String.format(res.getString(R.string.episode_add_fail), user.getDisplayName());
        
        dialog.handler.post(new AddEpisodeResultToast(this, toast));
    }   
}
