/*
 * Timer task that passes the dialog's current input text to submitCode on the timer thread.
 */
package com.zenveria.android.ui.activity;

import java.util.TimerTask;

class McodeSubmitTask extends TimerTask
{
    final McodeEntryDialog dialog;
    McodeSubmitTask(McodeEntryDialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void run()
    {
        dialog.submitCode(dialog.input.getText());
    }
}
