/*
 * Shows the message as a short toast, taking the context from the dialog held by the
 * AddEpisodeTask that built it. AddEpisodeTask posts it through that dialog's handler.
 */
package com.zenveria.android;

import android.widget.Toast;

class AddEpisodeResultToast implements Runnable
{
    final AddEpisodeTask task;
    final String message;
    
    AddEpisodeResultToast(AddEpisodeTask task, String message)
    {
        this.task = task;
        this.message = message;
    }
    
    public void run()
    {
        Toast.makeText(task.dialog.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
