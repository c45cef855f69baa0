/*
 * Feeds copy progress into a Range and turns a download cancellation into an
 * InterruptedIOException, so the copy loop stops through its normal I/O error path.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.utils.CopyProgressListener;

import java.io.InterruptedIOException;

class ByteProgressAdapter implements CopyProgressListener
{
    final DownloadThread owner;
    final Range progress;
    final long totalLength;

    ByteProgressAdapter(DownloadThread owner, Range progress, long totalLength)
    {
        this.owner = owner;
        this.progress = progress;
        this.totalLength = totalLength;
    }
    @Override
    public void onProgress(int bytesRead, long endOfMedia) throws InterruptedIOException
    {
        progress.setStart(bytesRead);
        // A negative totalLength means the size is unknown, so the end is advanced by the same
        // bytes as the start.
        if (totalLength < 0)
        {
            progress.setEnd(bytesRead);
        }
        try
        {
            owner.checkCancelled();
        }
        catch (DownloadCancelledException e)
        {
            // onProgress declares only InterruptedIOException, so the checked cancellation is
            // rewrapped and keeps its message.
            throw new InterruptedIOException(e.getMessage());
        }

    }
}
