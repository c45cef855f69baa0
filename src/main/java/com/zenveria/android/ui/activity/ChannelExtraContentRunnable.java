/*
 * Applies the serializable list stored under "contentExtra" in a bundle to the channel activity
 * when run; a missing key gives null, which is passed on unchanged.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;

import java.util.List;

class ChannelExtraContentRunnable implements Runnable
{
    final ChannelActivity activity;
    final Bundle bundle;

    ChannelExtraContentRunnable(ChannelActivity activity, Bundle bundle)
    {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run()
    {
        List contentExtra = (List) bundle.getSerializable("contentExtra");
        activity.applyItems(contentExtra, false, null);
    }
}
