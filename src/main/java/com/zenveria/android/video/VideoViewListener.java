/*
 * Callbacks CustomVideoView makes after start, seek and pause; seek positions are in milliseconds.
 */
package com.zenveria.android.video;

public interface VideoViewListener {
    public void onStart(CustomVideoView videoView);
    public void onSeek(CustomVideoView videoView, int from, int to);
    public void onPause(CustomVideoView videoView);
}
