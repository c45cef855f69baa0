/*
 * Handles the user cancelling the progress dialog. It notifies the fragment's cancel listener, if
 * the host activity supplied one, and then closes the fragment.
 */
package com.zenveria.android.downloader;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{
    final DownloadProgressFragment fragment;

    CancelListener(DownloadProgressFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        if (fragment.listener != null)
        {
            fragment.listener.onDownloadCancelled(fragment);
        }
        fragment.close();
    }
}
