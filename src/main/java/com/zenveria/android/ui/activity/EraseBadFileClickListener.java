/*
 * Dialog button handler that schedules EraseCurrentEntryTask on the shared timer with no delay, so
 * the cache erase runs on the timer's thread rather than the UI thread.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

import com.zenveria.android.Zenveria;

final class EraseBadFileClickListener implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    EraseBadFileClickListener(BasePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Zenveria.gcTimer.schedule(new EraseCurrentEntryTask(this), 0L);
    }
}
