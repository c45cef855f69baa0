/*
 * After linking, refreshes the content source and closes the link screen.
 */
package com.zenveria.android.preferences;

import java.util.TimerTask;

class LinkFinishTask extends TimerTask {

    final LinkActivity activity;

    LinkFinishTask(final LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentSource.refresh(true);
        activity.finish();
    }
}
