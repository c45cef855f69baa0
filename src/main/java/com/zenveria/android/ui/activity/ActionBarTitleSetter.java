package com.zenveria.android.ui.activity;

import android.app.ActionBar;

/**
 * TitleSetter operation that outputs title text to the activity's action
 * bar.
 * 
 */
class ActionBarTitleSetter implements TitleSetter {

    private ActionBar actionBar;

    /**
     * Constructor.
     * 
     * @param activity
     *            the activity that hosts the action bar.
     */
    public ActionBarTitleSetter(BrowsableActivity activity) {
        // Captured once at construction, so the activity must already have its action bar. Later
        // replacements of the bar are not seen.
        this.actionBar = activity.getActionBar();
    }

    @Override
    public void setTitle(CharSequence title, CharSequence subTitle) {
        actionBar.setTitle(title);
        actionBar.setSubtitle(subTitle);
    }
}
