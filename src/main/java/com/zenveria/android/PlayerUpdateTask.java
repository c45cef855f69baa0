/*
 * Timer task that acts only while no viewer is shown. It gets the player service by calling
 * getOrStartPlayerService(false), and if a service comes back it stores that service's episode as
 * Zenveria.pendingEpisode and asks it to schedule an update.
 */
package com.zenveria.android;

import com.zenveria.android.media.PlayerManagerService;

import java.util.TimerTask;

final class PlayerUpdateTask extends TimerTask
{
    @Override
    public void run()
    {
        if (!Zenveria.hasViewer())
        {
            PlayerManagerService service = Zenveria.getOrStartPlayerService(false);
            if (service != null)
            {
                Zenveria.pendingEpisode = service.getEpisode();
                service.scheduleUpdate();
            }
        }       
    }
}
