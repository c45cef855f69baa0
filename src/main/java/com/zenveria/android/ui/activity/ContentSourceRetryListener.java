/*
 * Retry click handler for the content source credentials dialog: it dismisses that dialog through
 * dismissDialog2, then schedules a refresh of the activity's contentSource2.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

import com.zenveria.android.video.escomedytv.R;

class ContentSourceRetryListener implements DialogInterface.OnClickListener {

    final ChannelActivity channel;

    ContentSourceRetryListener(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        channel.dismissDialog2(R.id.dialog_get_content_source_credentials);
        channel.scheduleRefresh(channel.contentSource2);
    }
}
