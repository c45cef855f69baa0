/*
 * Finishes preparation for a MediaVideoView: marks it prepared, notifies the client listener,
 * enables the controller and records the video size. A pending seek and a pending start are then
 * applied, but when the player reports a size they run only if the surface already has that exact
 * size; otherwise this callback leaves them set.
 */
package com.zenveria.android.video;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MediaVideoView videoView;

    PreparedListener(MediaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.prepared = true;
        if (videoView.preparedListener != null) {
            videoView.preparedListener.onPrepared(videoView.mediaPlayer);
        }
        if (videoView.mediaController != null) {
            videoView.mediaController.setEnabled(true);
        }
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
            // Example: a 640x360 video on a surface still at 0x0 skips this block, so
            // seekWhenReady and pendingStart stay set.
            if (videoView.surfaceWidth == videoView.videoWidth && videoView.surfaceHeight == videoView.videoHeight) {
                if (videoView.seekWhenReady != 0) {
                    videoView.mediaPlayer.seekTo(videoView.seekWhenReady);
                    videoView.seekWhenReady = 0;
                }
                if (videoView.pendingStart) {
                    videoView.start();
                    videoView.pendingStart = false;
                    videoView.updateLayout();
                } else if (!videoView.isPlaying() && (videoView.seekWhenReady != 0 || videoView.getCurrentPosition() > 0)) {
                    videoView.pauseAt(0);
                }
            }
        } else {
            // With no reported size there is no surface size to wait for, so the seek and start
            // are applied at once.
            if (videoView.seekWhenReady != 0) {
                videoView.mediaPlayer.seekTo(videoView.seekWhenReady);
                videoView.seekWhenReady = 0;
            }
            if (videoView.pendingStart) {
                videoView.start();
                videoView.pendingStart = false;
            }
        }
    }
}
