package com.zenveria.android.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;

import com.zenveria.android.utils.IntentUtils;

/**
 * Opens the market's search for a PDF viewer, then closes the dialog.
 */
class GetPdfViewerClickListener implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    GetPdfViewerClickListener(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Without a market app, openUri shows a toast instead.
        IntentUtils.openUri(activity, Uri.parse("market://search?q=pdf%20viewer"));
        dialog.dismiss();
    }
}
