/*
 * Finishes the splash activity on any broadcast it receives, whatever the intent's action or
 * extras.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver
{
    final SplashActivity activity;
    FinishReceiver(SplashActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
