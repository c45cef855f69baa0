/*
 * Wraps a String-producing Callable so that, however it completes, a UserLoadRunnable for this
 * task is queued on the owner activity's UI thread.
 */
package com.zenveria.android.ui.activity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.zenveria.android.pieces.ContentSource;

class ChannelFutureTask extends FutureTask<String>
{
    final ViewerNavigator owner;
    final String key;
    final ContentSource channel;
    ChannelFutureTask(ViewerNavigator owner, Callable callable, String key, ContentSource channel)
    {
        super(callable);
        this.owner = owner;
        this.key = key;
        this.channel = channel;
    }

    /**
     * FutureTask calls done() on the finishing thread after success, failure or cancellation.
     */
    @Override
    public void done()
    {
        owner.activity.runOnUiThread(new UserLoadRunnable(this));
    }
}
