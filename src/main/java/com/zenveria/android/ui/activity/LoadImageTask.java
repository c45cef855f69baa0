/*
 * Loads an image item's bitmap on a background thread and shows it on the UI thread, with a
 * progress dialog around the load. onPreExecute shows dialog 18, doInBackground delegates to
 * loadBitmap, and onPostExecute or onCancelled removes that same dialog. When no bitmap comes
 * back, the task either shows a toast if the file is available or starts a download of the item.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.video.escomedytv.R;

final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    final ImageViewActivity activity;

    LoadImageTask(ImageViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the entry is unavailable, has no cached entry, or lookup throws the
     * caught exception.
     */
    protected Bitmap loadBitmap(String... params) {
        // Only MissingFileException is caught; it is logged, and the method falls through to
        // return null.
        try {
            MediaEntry entry = activity.downloader.findEntry(activity.item, true);
            if (entry.isAvailable()) {
                CachedEntry input = BasePlayerActivity.zenveriaEvents.getMediaStore(entry.getStoreType()).openEntry(entry);
                if (input != null) {
                    return activity.analytics.loadBitmap(input, 0, 0);
                }
            }
        } catch (MissingFileException ex) {
            ImageViewActivity.logger.logError(ex);
        }
        return null;
    }

    protected void onBitmapLoaded(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        activity.showBitmap(bitmap);
        // An IllegalArgumentException from removing the dialog is swallowed, so the failure
        // handling below still runs.
        try {
            activity.removeDialog(18);
        } catch (IllegalArgumentException ex) {
        }
        if (bitmap == null) {
            // Show an error if the file is there, otherwise start the download
            MediaEntry entry = activity.downloader.findEntry(activity.itemId);
            if (entry != null && entry.isAvailable()) {
                Toast.makeText(activity, R.string.failed_open_image, Toast.LENGTH_SHORT).show();
            } else {
                activity.downloader.startDownload(activity, activity.item, false);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // The same swallowed exception as in onBitmapLoaded, so a cancelled load never fails
            // while closing the dialog.
            activity.removeDialog(18);
        } catch (IllegalArgumentException ex) {
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showDialogSafely(18);
    }
}
