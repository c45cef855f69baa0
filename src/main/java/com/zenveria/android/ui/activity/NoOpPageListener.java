/*
 * Default page listener whose onPageChanged ignores every call, so a PageCounter has a listener
 * before one is set.
 */
package com.zenveria.android.ui.activity;

class NoOpPageListener implements OnPageChangedListener {

    final PageCounter owner;

    NoOpPageListener(PageCounter owner) {
        this.owner = owner;
    }

    @Override
    public void onPageChanged(int newPageNumber) {
    }

}
