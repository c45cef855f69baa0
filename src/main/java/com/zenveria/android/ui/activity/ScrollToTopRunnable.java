/*
 * Runnable that moves the given ScrollView to offset 0, 0, its top-left corner, whenever it is
 * run.
 */
package com.zenveria.android.ui.activity;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {

    final EpisodeShowActivity activity;
    final ScrollView scrollView;

    ScrollToTopRunnable(EpisodeShowActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, 0);
    }
}
