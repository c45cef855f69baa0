/*
 * Copies the player's new video size onto the view, fixes the surface holder to it when both sides
 * are nonzero, and posts a SurfaceSizeRunnable when a size listener is set, so that listener hears
 * about the change later on the view's handler.
 */
package com.zenveria.android.video;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final MediaVideoView videoView;

    VideoSizeListener(MediaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        SurfaceHolder holder = videoView.getHolder();
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            holder.setFixedSize(videoView.videoWidth, videoView.videoHeight);
        }
        if (videoView.sizeListener != null) {
            videoView.handler.post(new SurfaceSizeRunnable(this, holder, mp));
        }
    }
}
