/*
 * Receives byte progress and the final success flag of a document download from FileDownloader.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.Document;

public interface DownloadListener
{
    void onProgress(Document document, long downloadedBytes, long totalBytes);
    void onFinished(Document document, boolean success);
}
