/*
 * Click listener for a supporting item row that opens a new EpisodeShowActivity for that item's
 * slug. It carries over the current content source and the active user's name and display name.
 */
package com.zenveria.android.ui.activity;

import android.content.Intent;
import android.view.View;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.utils.IntentUtils;

final class SupportingItemClickListener implements View.OnClickListener {

    final EpisodeShowActivity activity;
    final SupportingItem item;

    SupportingItemClickListener(EpisodeShowActivity activity, SupportingItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Each click is logged at info level before the new screen starts.
        Logger.createDefault().logInfo("ESA.onClick: supportingitem_row");
        Intent intent = IntentUtils.createIntent2(activity, EpisodeShowActivity.class, activity.contentSourceId,
                item.slug, activity.activeUserName, activity.activeUserDisplayName);
        activity.startActivity(intent);
    }
}
