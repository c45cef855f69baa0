/*
 * Scrolls the link screen's scroll view back to its top-left corner.
 */
package com.zenveria.android.preferences;

class ScrollToTopRunnable implements Runnable {

    final LinkHandler handler;

    ScrollToTopRunnable(final LinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.scrollView.scrollTo(0, 0);
    }
}
