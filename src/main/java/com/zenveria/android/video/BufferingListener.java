/*
 * Records the MediaPlayer's latest buffering percentage on the owning MediaVideoView, replacing
 * the previous value on each update.
 */
package com.zenveria.android.video;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final MediaVideoView videoView;

    BufferingListener(MediaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoView.bufferPercent = percent;
    }
}
