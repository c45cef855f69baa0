/*
 * Sends a "navigation" post action for the channel's slug, content source and active user, with a
 * channel-slug referrer and zero numeric values. The activity fields are read when the runnable
 * runs, not when it is built.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.postaction.Referrer;

class ChannelNavigationRunnable implements Runnable
{
    final ChannelActivity activity;

    ChannelNavigationRunnable(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Zenveria.getConnectionHelper()
            .sendPostAction(ItemId.ofSlugs(activity.slug, activity.contentSourceName2, activity.activeUsername), null,
                            "navigation", null, 0l, 0l, Referrer.forChannelSlug(activity.slug));
    }
}
