/*
 * Polls the association code's status, and any answer other than pending stops polling. Linked
 * refreshes the account and finishes with OK, expired requests a new code, and anything else
 * finishes as not linked.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

final class StatusPollTask extends TimerTask {

    final ContentSourcesBindingsActivity activity;

    StatusPollTask(ContentSourcesBindingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String status = Zenveria.getConnectionHelper().pollAssociationCode(activity.associationCode);
        // All comparisons ignore case, and a null status counts as not pending, so it ends in the
        // not-linked branch.
        if (!"Pending".equalsIgnoreCase(status)) {
            activity.stopStatusPolling();
            if ("Linked".equalsIgnoreCase(status)) {
                activity.account.refresh(true);
                activity.handler.post(new FinishOkRunnable(this));
            } else if ("Expired".equalsIgnoreCase(status)) {
                activity.startAssociationCodeTask(activity.account.slug);
            } else {
                activity.handler.post(new FinishNotLinkedRunnable(this));
            }
        }
    }
}
