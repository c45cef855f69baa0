/*
 * Turns message codes into user feedback. Codes 4, 5 and 6 each show a long toast: a
 * download-setup error, or one of two offline-mode refusals. Code 7 refreshes the options menu,
 * but only when the activity is not in playing mode. Any other code is ignored. Messages run on
 * the looper of the thread that built the handler.
 */
package com.zenveria.android.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class DownloadMessageHandler extends Handler {
    final BasePlayerActivity activity;

    DownloadMessageHandler(BasePlayerActivity a) {
        this.activity = a;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                Toast.makeText(activity, R.string.err_cant_setup_download, Toast.LENGTH_LONG).show();
                break;
            case 5:
                Toast.makeText(activity, "Streaming is not allowed in offline mode", Toast.LENGTH_LONG).show();
                break;
            case 6:
                Toast.makeText(activity, "Loading is not allowed in offline mode", Toast.LENGTH_LONG).show();
                break;
            case 7:
                if (!activity.isPlayingMode) {
                    activity.invalidateOptionsMenu();
                }
                break;
        }
    }
}
