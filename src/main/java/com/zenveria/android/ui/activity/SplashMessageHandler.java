/*
 * Turns numeric message codes into splash feedback. Most codes set a progress string in the status
 * text, while codes 4, 6 and 12 show long toasts instead. Codes without a case, such as 7, are
 * ignored.
 */
package com.zenveria.android.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class SplashMessageHandler extends Handler
{
    final SplashActivity activity;
    SplashMessageHandler(SplashActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // Codes arrive through sendEmptyMessage; for example, SplashInitThread sends 1 and
        // ThemeApplyTask sends 8.
        switch (msg.what)
        {
        case 0:
            // statusText must already be set up by the activity before any text-setting code
            // arrives.
            activity.statusText.setText(R.string.splash_contactingservers);
            break;
        case 1:
            activity.statusText.setText(R.string.splash_deleteoldfiles);
            break;
        case 3:
            activity.statusText.setText(R.string.splash_checkextstorage);
            break;
        case 4:
            Toast.makeText(activity, R.string.err_nosdcard, Toast.LENGTH_LONG).show();
            break;
        case 5:
            activity.statusText.setText(R.string.splash_getcontentsources);
            break;
        case 6:
            Toast.makeText(activity, R.string.err_splash_noconnection, Toast.LENGTH_LONG).show();
            break;
        case 2:
            activity.statusText.setText(R.string.splash_getboundusers);
            break;
        case 8:
            activity.statusText.setText(R.string.splash_downloadsplash);
            break;
        case 9:
            activity.statusText.setText(R.string.splash_cleanupdb);
            break;
        case 14:
            activity.statusText.setText(R.string.splash_going_offline);
            break;
        case 12:
            Toast.makeText(activity, R.string.using_default_code, Toast.LENGTH_LONG).show();
            break;
        }
    }
}
