/*
 * Callback pair telling a listener whether an episode load failed or succeeded.
 */
package com.zenveria.android.ui.activity;

public interface EpisodeLoadListener {
    public void onLoadFailed();

    public void onLoadSucceeded();
}
