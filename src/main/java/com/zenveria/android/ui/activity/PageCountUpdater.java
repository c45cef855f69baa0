/*
 * UI-thread runnable posted by PageLoadTask that sets the page counter fragment's total to the
 * current size of the activity's page path list.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.ui.fragment.PageNumberFragment;
import com.zenveria.android.video.escomedytv.R;

class PageCountUpdater implements Runnable {
    final PageLoadTask task;

    PageCountUpdater(PageLoadTask pageLoadTask) {
        task = pageLoadTask;
    }

    @Override
    public void run() {
        ((PageNumberFragment) task.activity.getFragmentManager().findFragmentById(
                R.id.mmpm_pagenumberfragment))
                .setTotalCount(task.activity.pagePaths.size());
    }
}
