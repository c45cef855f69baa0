/*
 * Timer task that reports a page view for the activity's item, with the page number and page count
 * captured when the task was created.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

class PageViewTimerTask extends TimerTask {

    final int pageIndex;

    final MmpmViewerActivity activity;

    final int pageCount;

    PageViewTimerTask(MmpmViewerActivity mmpmViewerActivity, int pageIndex, int pageCount) {
        activity = mmpmViewerActivity;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    @Override
    public void run() {
        // The page index is sent one-based, so index 0 is reported as page 1.
        Zenveria.getConnectionHelper().sendPostAction(activity.itemId, "pdf",
                "view", null, pageIndex + 1, pageCount,
                activity.getIntentReferrer());
    }
}
