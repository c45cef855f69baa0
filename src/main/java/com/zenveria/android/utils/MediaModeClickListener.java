/*
 * Starts VideoActivity for the episode with the url of the tapped row. Before that, it asks the
 * player service, if one exists or can be started, to schedule a load.
 */
package com.zenveria.android.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.video.VideoActivity;

import java.util.ArrayList;

/**
 * a simple OnClickListener which will build an intent to play the Episode
 */
final class MediaModeClickListener implements DialogInterface.OnClickListener {

    final Context context;
    final Episode episode;
    final ArrayList<String> urls;

    MediaModeClickListener(Context context, Episode episode, ArrayList<String> urls) {
        this.context = context;
        this.episode = episode;
        this.urls = urls;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlayerManagerService playerService = Zenveria.getOrStartPlayerService(false);
        if (playerService != null)
            playerService.scheduleLoad();
        // which is the tapped row's index, and urls was filled in the same order as the labels, so
        // this picks that row's url, which may be null.
        context.startActivity(VideoActivity.createIntent(context, episode, false, urls.get(which)));
    }
}
