/*
 * Cancelling a splash dialog clears the custom code with an explicit null, then finishes the
 * splash activity.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener
{
    final SplashActivity activity;
    SplashCancelListener(SplashActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.zenveria.setCustomMcode((String)null);
        activity.finish();
    }
}
