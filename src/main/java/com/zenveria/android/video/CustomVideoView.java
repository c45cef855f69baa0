/*
 * Extends MediaVideoView to report start, seek and pause to an optional VideoViewListener after
 * the base class has acted. Exceptions thrown by the listener are logged and swallowed, so a
 * failing listener never stops the playback call itself from completing.
 */
package com.zenveria.android.video;

import android.content.Context;
import android.util.AttributeSet;

import com.zenveria.android.analytics.Logger;

public class CustomVideoView extends MediaVideoView {

    private static final Logger LOG = Logger.createNamed(CustomVideoView.class.getSimpleName());
    private VideoViewListener listener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void pause() {
        super.pause();
        try {
            if (listener != null) listener.onPause(this);
        } catch (Exception e) {
            LOG.logException(e);
        }
    }

    @Override
    public void seekTo(int msec) {
        // getCurrentPosition is queried only when a listener is set; without one, from stays 0 and
        // is never used.
        int from = listener != null ? getCurrentPosition() : 0;
        super.seekTo(msec);
        try {
            // The "from" position is read before super.seekTo has been called.
            if (listener != null) listener.onSeek(this, from, msec);
        } catch (Exception e) {
            LOG.logException(e);
        }
    }

    @Override
    public void start() {
        super.start();
        try {
            if (listener != null) listener.onStart(this);
        } catch (Exception e) {
            LOG.logException(e);
        }
    }

    /**
     * Only one listener is kept; passing null turns the notifications off.
     */
    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }
}
