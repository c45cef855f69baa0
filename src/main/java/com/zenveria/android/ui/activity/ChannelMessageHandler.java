/*
 * Turns numeric codes from the channel screen into UI actions: it refreshes the list adapter,
 * shows or closes dialogs 1, 18 and 20 and the credentials dialog, shows a failure toast, or
 * rebuilds the options menu. Codes without a case are ignored.
 */
package com.zenveria.android.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class ChannelMessageHandler extends Handler
{
    final ChannelActivity activity;

    ChannelMessageHandler(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any exception is caught and logged, so a failing action does not propagate out of
        // handleMessage.
        try {
            switch (msg.what) {
                case 0:
                case 11:
                    if (activity.itemsAdapter != null) {
                        activity.itemsAdapter.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    activity.removeDialog(1);
                    break;

                case 2:
                    activity.dismissDialog2(20);
                    break;

                case 3: {
                    activity.showDialogSafely(18);
                    break;
                }

                case 4:
                    activity.dismissDialog2(18);
                    break;

                case 5:
                    // PinLoginTask sends code 5 just before it contacts the server.
                    activity.showDialogSafely(20);
                    break;

                case 6:
                    // PinLoginDialog sends code 6 after storing channel.errorMessage, when an
                    // offline user has no stored PIN.
                    activity.showDialogSafely(R.id.dialog_get_content_source_credentials);
                    break;

                case 9:
                    Toast.makeText(activity, R.string.channel_update_failed, Toast.LENGTH_SHORT).show();
                    break;

                case 12:
                    // ChannelDrawerToggle clears isPlayingMode just before it sends this code.
                    if (!activity.isPlayingMode) {
                        activity.invalidateOptionsMenu();
                    }
                    break;
            }
        } catch (Exception e) {
            ChannelActivity.log.logErrorWithCause("ChannelActivity.handler:"+e, e);
        }
    }
}
