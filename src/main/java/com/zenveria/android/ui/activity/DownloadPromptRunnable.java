/*
 * Shows a long toast asking the user to download. The text is built after
 * incrementPleaseDownloadShown is called, so the counter is read after that call. The counter is
 * shown against a fixed total of three.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.video.escomedytv.R;

class DownloadPromptRunnable implements Runnable {

    final BasePlayerActivity activity;

    DownloadPromptRunnable(BasePlayerActivity a) {
        this.activity = a;
    }

    public void run() {
        StringBuilder buffer = new StringBuilder(81);
        Zenveria.getInstance().incrementPleaseDownloadShown();

        // If pleaseDownloadCount reads 2, the toast is the resource text followed by " (2/3)".
        buffer.append(activity.getResources().getString(R.string.str_pleasedownload))
                .append(" (").append(Zenveria.pleaseDownloadCount).append("/3)");
        Toast.makeText(activity, buffer.toString(), Toast.LENGTH_LONG).show();
    }
}
