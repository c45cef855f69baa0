/*
 * Background job that fills the notification activity's channel list in two passes: first from the
 * local database, then from the subscription service, refreshing the list after each pass. An
 * IOException from either pass is logged and a failure toast is posted to the UI thread. In both
 * cases the progress indicator is then hidden on the UI thread.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.model.ContextId;

import java.io.IOException;
import java.util.ArrayList;

class ChannelListLoader implements Runnable {

    final NotificationSubscribedChannelsActivity activity;

    ChannelListLoader(NotificationSubscribedChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ContextId contextId = Zenveria.getInstance().getStorageManager().getContextId();
        try {
            // The local copy is shown first so the list appears before the service answers.
            activity.channels =
                    new ArrayList<>(Zenveria.getDatabase().querySubscribedChannels(
                            contextId.getUser()));
            activity.updateChannelList();
            // If the database query above threw, this service call is skipped.
            activity.channels =
                    new ArrayList<>(activity.subscriptionService.getNotifications(
                            contextId.getContentSourceSlug(), contextId.getUser()));
            activity.updateChannelList();
        } catch (final IOException exception) {
            Logger.createDefault().logException(exception);
            activity.runOnUiThread(new LoadFailureToast(this));
        }
        // Runs after both success and a caught IOException.
        activity.runOnUiThread(new ProgressHider(this));
    }
}
