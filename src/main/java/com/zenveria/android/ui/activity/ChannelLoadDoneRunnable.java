/*
 * Runnable that ChannelLoadCallback posts to the UI thread to make the channel activity's action
 * bar visible.
 */
package com.zenveria.android.ui.activity;

class ChannelLoadDoneRunnable implements Runnable {

    final ChannelLoadCallback parent;

    ChannelLoadDoneRunnable(ChannelLoadCallback parentCaller) {
        parent = parentCaller;
    }
    
    @Override
    public void run() {
        parent.channel.setActionBarVisible(true);
    }
}
