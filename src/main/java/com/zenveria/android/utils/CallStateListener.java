/*
 * Pauses the player when a call rings or is answered, and replays the episode once the phone goes
 * idle, but only when this listener did the pausing.
 */
package com.zenveria.android.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;

public class CallStateListener extends PhoneStateListener {

    /**
     * Set only when this listener paused playback; stays set until an idle state finds the player
     * running.
     */
    private boolean wasPlaying = false;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (wasPlaying && Zenveria.isPlayerRunning()) {
                    Zenveria.requirePlayerService().replayEpisode();
                    wasPlaying = false;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (Zenveria.isPlayerRunning()) {
                    PlayerManagerService service = Zenveria.requirePlayerService();
                    if (service.isPlaying()) {
                        service.schedulePause();
                        wasPlaying = true;
                    }
                }
        }
    }
}
