package com.zenveria.android.ui.activity;

/**
 * Defines an operation to set the title and subtitle of an activity.
 * 
 */
public interface TitleSetter {

    /**
     * Set the title and subtitle.
     * @param title the title text.
     * @param subTitle the subtitle text.
     */
    void setTitle(CharSequence title, CharSequence subTitle);

}
