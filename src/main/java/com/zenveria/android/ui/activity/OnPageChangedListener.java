package com.zenveria.android.ui.activity;

/**
 * Listens to pages changes.
 */
interface OnPageChangedListener {

    /**
     * Called on every page change.
     *
     * @param newPageNumber
     *            New page number.
     */
    void onPageChanged(int newPageNumber);
}
