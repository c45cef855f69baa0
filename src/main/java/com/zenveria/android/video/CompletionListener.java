/*
 * On playback completion, marks the view completed and calls resetState before forwarding to the
 * view's own completion listener, passing the view's mediaPlayer rather than the callback
 * argument.
 */
package com.zenveria.android.video;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaVideoView videoView;

    CompletionListener(MediaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.completed = true;
        videoView.resetState();
        if (videoView.completionListener != null) {
            videoView.completionListener.onCompletion(videoView.mediaPlayer);
        }
    }
}
