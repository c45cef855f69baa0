/*
 * Runs on the view's handler after a video size change and reports the surface frame as it is at
 * run time, together with the player, to the view's size listener.
 */
package com.zenveria.android.video;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

class SurfaceSizeRunnable implements Runnable {
    final VideoSizeListener outer;
    final SurfaceHolder holder;
    final MediaPlayer player;

    SurfaceSizeRunnable(VideoSizeListener outer, SurfaceHolder holder, MediaPlayer player) {
        this.outer = outer;
        this.holder = holder;
        this.player = player;
    }

    @Override
    public void run() {
        Rect rect = holder.getSurfaceFrame();
        outer.videoView.sizeListener.onVideoSizeChanged(player, rect);
    }
}
