/*
 * Handler that turns failure codes from the episode dialog's background tasks into long toasts:
 * code 8 shows the episode-removal string and code 10 the show-removal string, and every other
 * code is ignored. It uses the no-argument Handler constructor, so it runs on the looper of the
 * thread that built it. An exception while showing a toast is logged, not rethrown.
 */
package com.zenveria.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.video.escomedytv.R;

class EpisodeDialogHandler extends Handler
{
    final EpisodeOptionsDialog dialog;

    EpisodeDialogHandler(EpisodeOptionsDialog dialog)
    {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            switch (msg.what)
            {   
                case 8 :
                {
                    Toast.makeText(dialog.getContext(), R.string.couldnt_remove_episode_verify_internet, Toast.LENGTH_LONG).show();
                    break;
                }

                case 10 :
                {
                    Toast.makeText(dialog.getContext(), R.string.couldnt_remove_show_verify_internet, Toast.LENGTH_LONG).show();
                    break;
                }
                    
                default :
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Logger.createDefault().logException(e);
        }
    }
}
