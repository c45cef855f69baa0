/*
 * Finishes the whole channel activity when the PIN dialog is cancelled, for example with the back
 * key; a plain dismiss does not call it.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class PinDialogCancelListener implements DialogInterface.OnCancelListener
{
    final PinLoginDialog dialog;
    final ChannelActivity activity;

    PinDialogCancelListener(PinLoginDialog dialog, ChannelActivity activity)
    {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog1)
    {
        activity.finish();
    }
}
