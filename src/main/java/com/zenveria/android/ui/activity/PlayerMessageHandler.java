/*
 * Handles messages for a CompanyCodeDialog through its host activity. Code 3 shows progress dialog
 * 10 and code 4 dismisses it. Codes 5, 6 and 8 show short toasts with resultMessage for results 1,
 * 2 and 3 of the host's source. Other codes are ignored.
 */
package com.zenveria.android.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PlayerMessageHandler extends Handler {
    final CompanyCodeDialog host;

    PlayerMessageHandler(CompanyCodeDialog h) {
        this.host = h;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                // Dialog calls are skipped once the activity is finishing; toasts are not guarded
                // this way.
                if (!host.activity.isFinishing()) {
                    host.activity.showDialogSafely(10);
                }
                break;
            case 4:
                if (!host.activity.isFinishing()) {
                    host.activity.dismissDialog2(10);
                }
                break;
            case 5:
                // Message code 5 maps to result 1, 6 to 2, and 8 to 3; code 7 has no case.
                Toast.makeText(host.activity, CompanyCodeDialog.resultMessage(1, host.source), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(host.activity, CompanyCodeDialog.resultMessage(2, host.source), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(host.activity, CompanyCodeDialog.resultMessage(3, host.source), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
