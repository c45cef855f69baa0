package com.zenveria.android.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class making sure that the skip() calls work as expected also on weird
 * input streams.
 */
class ReliableSkipInputStream extends FilterInputStream {

    public ReliableSkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = 0;
        while (skipped < byteCount) {
            long count = in.skip(byteCount - skipped);
            if (count == 0) {
                // skip made no progress: read a single byte to detect end of stream
                if (read() < 0) {
                    return skipped;
                }
                count = 1;
            }
            skipped += count;
        }
        return skipped;
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
