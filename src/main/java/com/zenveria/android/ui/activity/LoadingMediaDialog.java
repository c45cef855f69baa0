/*
 * Dialog that shows the document being downloaded and its progress, with a cancel button.
 * Cancelling through the button or the back key stops the activity's download thread and closes
 * the dialog. The last progress values and document are kept in fields so they survive
 * instance-state saving and restoring.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.video.escomedytv.R;

/**
 * A dialog showing the progress of downloading media.
 * 
 */
class LoadingMediaDialog extends Dialog implements View.OnClickListener {

    TextView statusText;

    TextView detailText;

    /**
     * -1 means no progress has been reported yet; restore skips the progress update in that case.
     */
    private long bytesRead = -1;

    private long totalLength = -1;

    private BasePlayerActivity activity;

    private Document document = null;

    /**
     * Constructor.
     *
     * @param activity
     *            the parent activity.
     */
    public LoadingMediaDialog(BasePlayerActivity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.loading_media);
        setTitle(R.string.loading);
        // Touches outside do not cancel, so the download is stopped only through the cancel button
        // or back key.
        setCanceledOnTouchOutside(false);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.button_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Update download progress.
     * 
     * @param readSoFar
     *            bytes read.
     * @param size
     *            total size of the file to be downloaded.
     */
    public void updateProgress(final long readSoFar, final long size) {
        this.bytesRead = readSoFar;
        this.totalLength = size;
        // The product is computed in long before the cast, e.g. 512 of 2048 bytes gives 51200 /
        // 2048 = 25; size must not be 0, or the long division throws ArithmeticException.
        int progress = (int) (100 * readSoFar / size);
        // The text update is posted to the activity's UI handler, so this method may be called
        // from the download thread.
        activity.uiHandler.post(new ProgressUpdate(this,
                readSoFar, progress));
    }

    /**
     * Display the document to be downloaded.
     * 
     * @param doc
     *            the loading ZenveRia document.
     */
    public void showDocument(Document doc) {
        this.document = doc;
        final TextView loadingText =
                (TextView) findViewById(R.id.loadingtext);
        final ImageView loadingIcon =
                (ImageView) findViewById(R.id.image);
        // A missing title falls back to the generic loading string.
        if (doc.title != null) {
            loadingText.setText(doc.title);
        } else {
            loadingText.setText(R.string.loading);
        }
        // The description is used as the image source for the icon; without one the icon is
        // hidden.
        if (doc.description != null) {
            loadingIcon.setVisibility(View.VISIBLE);
            int loadImageSize =
                    (int) activity.getResources().getDimension(
                            R.dimen.IconSize);
            // When the view controller does not load the image, the default drawable is shown
            // instead.
            if (!Zenveria.getViewController().loadImage(
                    doc.description, loadImageSize, loadingIcon, true)) {
                loadingIcon.setImageDrawable(DrawableManager
                        .getDefaultDrawable());
            }
        } else
            loadingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button.
        activity.cancelDownloadThread();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                activity.cancelDownloadThread();
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Document cachedDoc = (Document) savedInstanceState
                .getParcelable("EXTRA_DOCUMENT");
        long readSoFar = savedInstanceState
                .getLong("EXTRA_TOTAL_READ");
        long totalSize = savedInstanceState
                .getLong("EXTRA_TOTAL_LENGTH");
        showDocument(cachedDoc);
        // Saved values are -1 when no progress was ever reported, so the progress line is only
        // restored when both values were set.
        if (readSoFar != -1 && totalSize != -1) {
            updateProgress(readSoFar, totalSize);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putParcelable("EXTRA_DOCUMENT", document);
        bundle.putLong("EXTRA_TOTAL_READ", bytesRead);
        bundle.putLong("EXTRA_TOTAL_LENGTH", totalLength);
        return bundle;
    }
}
