/*
 * Builds and shows an alert describing a playback failure. A null slug names the item "the media
 * file", even if a title exists; otherwise the title is quoted. The wording depends on the error
 * text and on network state, but the error string itself is never shown.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;

import com.zenveria.android.net.NetworkManager;

class PlaybackErrorRunnable implements Runnable {

    final BasePlayerActivity activity;
    final String title;
    final String error;
    final String slug;

    PlaybackErrorRunnable(BasePlayerActivity a, String s, String t, String e) {
        this.activity = a;
        this.slug = s;
        this.title = t;
        this.error = e;
    }

    public void run() {
        StringBuilder what = new StringBuilder(150);
        if (slug == null) {
            what.append("the media file");
        } else {
            what.append('\'').append(title).append('\'');
        }
        StringBuilder message = new StringBuilder(150);
        // Only a prefix of "404" plus a space counts. For error "404 Not Found" and title Ep 1,
        // the message is: The publisher removed 'Ep 1', and we can not find and play it.
        if (error != null  && error.startsWith("404 ")) {
            message.append("The publisher removed ").append(what.toString()).append(", and we can not find and play it.");
        } else {
            message.append("An error occurred during playback of ").append(what.toString());

            // Offline with a null slug, the message reads: An error occurred during playback of
            // the media file. Please connect to the Internet…
            if (!NetworkManager.isOnline()) {
                message.append(". Please connect to the Internet via Cell or Wifi, and try downloading the media first.");
            } else {
                message.append(". Please try downloading the media first.");
            }
        }
        String msg = message.toString();
        // OK sets RESULT_OK on the activity through ErrorDialogOkListener.
        new AlertDialog.Builder(activity)
                .setTitle("An error occurred")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new ErrorDialogOkListener(this))
                .show();
    }
}
