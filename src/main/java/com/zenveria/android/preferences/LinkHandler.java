/*
 * Drives the link screen's dialogs and views from messages sent by the background link tasks.
 */
package com.zenveria.android.preferences;

import android.os.Handler;
import android.os.Message;

class LinkHandler extends Handler {

    final LinkActivity activity;

    LinkHandler(final LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1: code received, 2: linking started, 3: linked, 4: linking failed, 5: user already linked, 6: scroll to top
        switch (msg.what) {

            case 1:
                // The code view may not exist on this screen's layout, so the text is set only
                // when it does.
                if (activity.associationCodeView != null) activity.associationCodeView.setText(activity.associateCode);

                break;

            case 2:

                activity.showDialogSafely(17);

                break;

            case 3:

                // Code 3 or 4 closes progress dialog 17, which code 2 opened; it expects that
                // dialog to be showing.
                activity.dismissDialog(17);
                activity.showDialogSafely(18);

                break;

            case 4:

                activity.dismissDialog(17);
                activity.showDialogSafely(19);

                break;

            case 5:

                activity.showDialogSafely(20);

                break;
            case 6:

                // The scroll is posted through the view's message queue rather than run at once.
                activity.scrollView.post(new ScrollToTopRunnable(this));

                break;
        }
    }
}
