/*
 * On any broadcast, the app shuts down. The activity finishes, the app's services are stopped, and
 * then ChannelActivity is started with an EXIT flag in its extras.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenveria.android.Zenveria;

class ExitReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    ExitReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
        Zenveria.getInstance().stopServices();
        Intent switchIntent = new Intent(activity.getApplicationContext(), ChannelActivity.class);
        // CLEAR_TOP removes the activities stacked above an existing ChannelActivity in the task,
        // so that instance receives the EXIT extra.
        switchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switchIntent.putExtra("EXIT", true);
        activity.startActivity(switchIntent);
    }
}
