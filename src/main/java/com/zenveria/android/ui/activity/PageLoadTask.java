/*
 * AsyncTask that shows an indeterminate progress dialog, then in the background fetches the page
 * list if the activity has none yet and decodes one page. On the UI thread it shows the decoded
 * bitmap, or a failure toast when decoding returned null, and dismisses the dialog. A cancelled
 * task also dismisses the dialog. onPreExecute runs before both completion paths, so the dialog
 * field is set by then.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenveria.android.database.Page;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.ui.dialog.ProgressDialogFragment;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads page in the background.
 */
class PageLoadTask extends AsyncTask<Void, Integer, Bitmap> {
    final MmpmViewerActivity activity;

    private final int pageIndex;

    ProgressDialogFragment progressDialog;

    public PageLoadTask(final MmpmViewerActivity mmpmViewerActivity, final int index) {
        activity = mmpmViewerActivity;
        // Negative indices are rejected when the task is built, before anything runs.
        if (index < 0) {
            throw new IllegalArgumentException("pageIndex < 0");
        }
        pageIndex = index;
    }

    protected Bitmap loadPage(Void... params) {
        // The page list is fetched only once; later tasks reuse the stored paths.
        if (AppUtils.isEmptyCollection(activity.pagePaths)) {
            try {
                // The flag passed is true only when the entry is neither downloaded nor currently
                // loading.
                final List<Page> children =
                        activity.loadChildren(activity.itemId,
                                                !activity.mediaEntry.isDownloaded()
                                                        && !activity.mediaEntry
                                                                .hasStatus(DownloadStatus.LOADING));
                // A new list is filled first and then replaces the field, rather than filling the old one.
                final ArrayList<String> paths = new ArrayList<String>();
                for (int i = 0; i < children.size(); ++i) {
                    paths.add(children.get(i).getUrl());
                }
                activity.pagePaths = paths;
                // The page index is recorded and its decode scheduled only after a new list was
                // fetched.
                activity.mediaEntry.setPageIndex(pageIndex);
                activity.schedulePageDecode(pageIndex);
            } catch (IOException e) {
                MmpmViewerActivity.LOG.logException(e);
            }
        }
        // The counter update is posted to the UI thread because this runs in the background.
        activity.runOnUiThread(new PageCountUpdater(this));
        return activity.decodePage(pageIndex);
    }

    protected void onPageLoaded(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap == null) {
            Toast.makeText(activity, R.string.message_loading_failed, Toast.LENGTH_LONG)
                    .show();
        } else {
            activity.showBitmap(bitmap);
            activity.refreshThumbnails();
        }

        progressDialog.dismiss();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        return loadPage(params);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onPageLoaded(bitmap);
    }

    @Override
    protected void onPreExecute() {
        progressDialog =
                ProgressDialogFragment.newIndeterminateDialog("Loading page "
                        + (pageIndex + 1) + "...");
        progressDialog.show(activity.getSupportFragmentManager(),
                "loadingDialog");

    }
}
