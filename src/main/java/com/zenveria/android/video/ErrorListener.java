/*
 * Handles MediaPlayer errors for a MediaVideoView: logs the codes, resets the view, then offers
 * them to the view's error listener. A non-cancelable alert is shown only when no listener is set
 * or it returns false, and only while the view is attached to a window, since the dialog needs the
 * window token. A what of 200 selects the invalid progressive playback text.
 */
package com.zenveria.android.video;

import android.app.AlertDialog;
import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final MediaVideoView videoView;

    ErrorListener(MediaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MediaVideoView.LOG.logDebug("Error: " + what + "," + extra);
        videoView.resetState();
        if (videoView.errorListener == null || !videoView.errorListener.onError(videoView.mediaPlayer, what, extra)) {
            if (videoView.getWindowToken() != null) {
                int message = what == 200
                        ? android.R.string.VideoView_error_text_invalid_progressive_playback
                        : android.R.string.VideoView_error_text_unknown;
                new AlertDialog.Builder(videoView.context).setTitle(android.R.string.VideoView_error_title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.VideoView_error_button, new ErrorDialogClickListener(this))
                        .setCancelable(false)
                        .show();
            }
        }
        // Returning true marks the error handled, so MediaPlayer does not also call its completion
        // listener.
        return true;
    }
}
