/*
 * Implemented by a host activity to hear when the user cancels a download dialog.
 */
package com.zenveria.android.downloader;

public interface DownloadCancelListener
{
    void onDownloadCancelled(DownloadProgressFragment fragment);
}
