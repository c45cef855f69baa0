/*
 * Callback for copyStreamWithProgress, receiving each chunk's size and the running total.
 */
package com.zenveria.android.utils;

import java.io.InterruptedIOException;

public interface CopyProgressListener {
    void onProgress(int previous, long total) throws InterruptedIOException;
}
