/*
 * Builds AlertDialogs that list a document's formats or an episode's media modes. In the formats
 * list, the downloader's preferred choice gets a leading "* ". In the media mode list, the entry
 * whose url equals the episode's best url gets "#BEST ", each row plays its url through
 * MediaModeClickListener, and a toast names the best row. When a list is empty, a message dialog
 * shows the asset url instead.
 */
package com.zenveria.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;

public class MediaDialogs {

    /**
     * Show an {@code AlertDialog} with the list of supported DocumentFormats
     */
    public static void showDocumentFormats(Context context, Document document) {
        List<DocumentFormat> formats = DocumentFormat.loadForEpisode(document.slug);
        if (AppUtils.hasElements(formats)) {
            DocumentFormat preferredFormat = Zenveria.getInstance().getDownloader().selectDocument(document, formats);
            int sz = formats.size();
            CharSequence[] formatNames = new CharSequence[sz];
            for (int i = 0; i < sz; i++) {
                DocumentFormat docFormat = formats.get(i);
                // This is an identity comparison, so only the exact object that selectDocument
                // returned gets the "* " prefix.
                formatNames[i] = docFormat != preferredFormat ? String.valueOf(docFormat) : "* " + docFormat;
            }
            // The items have a null listener, so the list is only for viewing and a tap triggers
            // no action of its own.
            new AlertDialog.Builder(context)
                    .setTitle("Document formats")
                    .setItems(formatNames, null).show();
        }
        else
            new AlertDialog.Builder(context)
                    .setMessage("No document formats for this document. Url=" + document.getAssetUrl())
                    .setPositiveButton(android.R.string.ok, new NoFormatsDismissListener())
                    .show();
    }

    /**
     * Show an {@code AlertDialog} with the list of supported MediaModes
     */
    public static void showMediaModes(Context context, final Episode episode) {
        ArrayList<MediaMode> mediaModes = MediaMode.loadAllForEpisode(episode);
        if (!mediaModes.isEmpty()) {
            String bestUrl = episode.getUrl(false);
            ArrayList<String> labels = new ArrayList(3);
            final ArrayList<String> urls = new ArrayList(3);
            final StringBuilder sb = new StringBuilder(125);
            // This stays -1 when no mode's url matches, and that picks the fallback toast text.
            int bestIndex = -1;
            int i = 0;
            for (MediaMode mode : mediaModes) {
                sb.setLength(0);
                // A url is added for every mode, even a null one, so urls stays index-aligned with
                // labels and with the dialog's which position.
                urls.add(mode.url);
                // If several modes match, the last matching mode's index wins.
                if (mode.url != null && mode.url.equals(bestUrl)) {
                    sb.append("#BEST ");
                    bestIndex = i;
                }
                // For example, a row reads 1280x720 2500kbps 30fps followed by the url.
                sb.append(mode.width).append("x").append(mode.height).append(" ").append(mode.bitrate)
                        .append("kbps ").append(mode.frameRateValue).append("fps ").append(mode.url);
                labels.add(sb.toString());
                Logger.createDefault().logTrace("Media mode " + i + ": "+mode);
                i++;
            }
            CharSequence[] elements = new CharSequence[mediaModes.size()];

            AlertDialog.Builder modeDialog = new AlertDialog.Builder(context)
                    .setTitle("Pick your mode");

            //add the listener for sending the Intent for the chosen mode
            modeDialog.setItems(labels.toArray(elements),
                    new MediaModeClickListener(context, episode, urls));
            modeDialog.show();
            // The builder is cleared here so it can be reused for the toast text.
            sb.setLength(0);

            //build up a small toast-dialog telling you what mode it picked as the best
            if (bestIndex > -1)
                sb.append("Best URL: ").append(bestIndex + 1).append(" (").append(mediaModes.get(bestIndex)).append(')');
            else
                sb.append("Could not find best media mode, using default");

            // The toast is shown right after the dialog, and its number is one-based, so bestIndex
            // 0 reads as Best URL: 1.
            Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();

        }
        else {
            // This branch runs when MediaMode.loadAllForEpisode returns an empty list.
            new AlertDialog.Builder(context)
                    .setTitle("No Media Modes")
                    .setIcon(R.drawable.icon)
                    .setMessage("No media modes for this video. Url=" + episode.getAssetUrl())
                    .setPositiveButton("Ok", new NoMediaModesDismissListener())
                    .show();
        }
    }

}
