/*
 * Wraps a stream so that reads and skips stop with InterruptedIOException once the given
 * DownloadThread reports it is cancelled. The check runs before each call is passed on, so a read
 * already blocked inside the wrapped stream is not cut short by it.
 */
package com.zenveria.android.utils.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import com.zenveria.android.downloader.DownloadThread;

public class CancellableInputStream extends FilterInputStream {
    private final DownloadThread canceller;
    
    public CancellableInputStream(InputStream in, DownloadThread canceller) {
        super(in);
        this.canceller = canceller;
    }

    @Override
    public int read() throws IOException {
        if(canceller.isCancelled()) {
            throw new InterruptedIOException();
        }
        return super.read();
    }

    /**
     * The one-argument read inherited from FilterInputStream calls this method, so it gets the
     * same cancellation check.
     */
    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if(canceller.isCancelled()) {
            throw new InterruptedIOException();
        }
        return super.read(buffer, byteOffset, byteCount);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if(canceller.isCancelled()) {
            throw new InterruptedIOException();
        }
        return super.skip(byteCount);
    }
}
