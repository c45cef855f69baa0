/*
 * Maps codes from the content source binding flow to UI steps. It shows the association code,
 * shows dialog 17, swaps that for dialog 18 or for error dialog 19, and scrolls the main view to
 * the top. Codes without a case are ignored.
 */
package com.zenveria.android.ui.activity;

import android.os.Handler;
import android.os.Message;

class ContentSourceHandler extends Handler
{
    final ContentSourcesBindingsActivity activity;

    ContentSourceHandler(ContentSourcesBindingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                // The fetched association code is shown only when both the code and its view exist.
                if (activity.associationCode != null && activity.associationCodeView != null) {
                    activity.associationCodeView.setText(activity.associationCode);
                }
                break;

            case 2:
                activity.showDialogSafely(17);
                break;

            case 3:
                activity.dismissDialog2(17);
                activity.showDialogSafely(18);
                break;

            case 4:
                activity.dismissDialog2(17);
                // ContentSourceLoginTask passes the error text as msg.obj; when the bind returns
                // no user it sends no object, and errorMessage becomes null.
                activity.errorMessage = (String) msg.obj;
                activity.showDialogSafely(19);
                break;

            case 6:
                activity.mainScrollView.post(new ContentSourceScrollRunnable(this));
                break;
        }
    }
}
