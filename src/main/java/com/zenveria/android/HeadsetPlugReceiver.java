package com.zenveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zenveria.android.video.VideoActivity;

class HeadsetPlugReceiver extends BroadcastReceiver {
    final Zenveria zenveria;

    HeadsetPlugReceiver(Zenveria zenveria) {
        this.zenveria = zenveria;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        final int callState = extras.getInt(TelephonyManager.EXTRA_STATE);
        try {
            // Every state other than idle counts as in a call.
            final boolean inCall = callState != TelephonyManager.CALL_STATE_IDLE;
            // Playback is paused only when an idle broadcast follows one that recorded a call.
            // Audio is paused through the player service, and other items through the video view
            // if one is playing.
            if (zenveria.initialized && !inCall && Zenveria.isPlayerRunning()) {
                if (Zenveria.playerService.getCurrentEpisode().isAudio()) {
                    if (Zenveria.playerService.isPlaying()) {
                        Zenveria.playerService.scheduleNext();
                    }
                } else if (VideoActivity.videoView != null
                        && VideoActivity.videoView.isPlaying()) {
                    VideoActivity.videoView.pause();
                }
            }
            // Records whether a call is active for the next broadcast to compare against.
            zenveria.initialized = inCall;
        } catch (Exception ex) {
            Zenveria.log.logException(ex);
        }
    }
}
