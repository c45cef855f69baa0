/*
 * Reads an Episode parcelable from the "episode" extra and hands it to the activity as the loading
 * episode. The intent must carry extras.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenveria.android.pieces.Episode;

class EpisodeReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    EpisodeReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing "episode" key yields null, which is passed on to setLoadingEpisode as is.
        Episode episode = (Episode) extras.getParcelable("episode");
        activity.setLoadingEpisode(episode);
    }
}
