package com.zenveria.android.ui.activity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * PageCounter to support {@link OnPageChangedListener}.
 * 
 */
class PageCounter {
    /**
     * Current page number.
     */
    private final AtomicInteger currentPage = new AtomicInteger();

    /**
     * {@link OnPageChangedListener} listens to page changes.
     */
    private OnPageChangedListener listener = new NoOpPageListener(this);


    /**
     * Increments current page number and calls {@link OnPageChangedListener#onPageChanged(int)}
     * method.
     */
    void nextPage() {
        // No range check. Callers must stop at the last page, and previousPage can go below 0.
        listener.onPageChanged(currentPage.incrementAndGet());
    }

    void setPage(final int pageNumber) {
        // The listener is notified even when the number is unchanged.
        currentPage.set(pageNumber);
        listener.onPageChanged(pageNumber);
    }

    /**
     * Sets a new listener for page changes.
     * 
     * @param listener
     *            New page changing listener.
     */
    public void setListener(final OnPageChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnPageChangedListener shouldn't be null");
        }
        this.listener = listener;
    }

    /**
     * Decrements current page number and calls {@link OnPageChangedListener#onPageChanged(int)}
     * method.
     */
    void previousPage() {
        listener.onPageChanged(currentPage.decrementAndGet());
    }

    /**
     * Gets current page number.
     *
     * @return Current page number.
     */
    int getPage() {
        return currentPage.get();
    }
}
