/*
 * Fetches a link code off the UI thread and hands it to the link screen.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

class LinkCodeTask extends TimerTask {
    final LinkActivity activity;

    final String requestToken;

    LinkCodeTask(final LinkActivity activity, final String requestToken) {
        this.activity = activity;
        this.requestToken = requestToken;
    }

    @Override
    public void run() {
        activity.associateCode = Zenveria.getConnectionHelper().getAssociationCode(requestToken);

        if (activity.associateCode == null || activity.associateCode.length() == 0)
            activity.associateCode = "Could not get code. Please verify your connection and try again.";

        // Message 1 makes LinkHandler put the stored text in the code view on its own thread.
        activity.handler.sendEmptyMessage(1);

        // Clearing the reference marks that this one-shot task has finished.
        activity.pollTask = null;
    }
}
