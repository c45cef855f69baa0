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
        // EXTRA_STATE is the key "state", which holds the headset plug state, and CALL_STATE_IDLE
        // is 0, the unplugged state.
        final int plugState = extras.getInt(TelephonyManager.EXTRA_STATE);
        try {
            // Every state other than unplugged (0) counts as plugged in.
            final boolean pluggedIn = plugState != TelephonyManager.CALL_STATE_IDLE;
            // Playback is paused only when an unplug broadcast follows one that recorded the
            // headset as plugged in.
            // Audio is paused through the player service, and other items through the video view
            // if one is playing.
            if (zenveria.headsetPlugged && !pluggedIn && Zenveria.isPlayerRunning()) {
                if (Zenveria.playerService.getCurrentEpisode().isAudio()) {
                    if (Zenveria.playerService.isPlaying()) {
                        Zenveria.playerService.schedulePause();
                    }
                } else if (VideoActivity.videoView != null
                        && VideoActivity.videoView.isPlaying()) {
                    VideoActivity.videoView.pause();
                }
            }
            // Records whether the headset is plugged in for the next broadcast to compare against.
            zenveria.headsetPlugged = pluggedIn;
        } catch (Exception ex) {
            Zenveria.log.logException(ex);
        }
    }
}
