/*
 * Checked signal that a download was cancelled; it carries no extra data.
 */
package com.zenveria.android.downloader;

class DownloadCancelledException extends Exception
{
}
