/*
 * Writes to a sibling file named with a .tmp suffix and, on close, swaps it into place over the
 * target, but only if the last write was followed by flush. flush syncs the temp file to disk and
 * marks it committed; any write clears that mark. The temp file is deleted on close in every case,
 * so data written after the last flush is dropped.
 */
package com.zenveria.android.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AtomicFileOutputStream extends OutputStream {
    private final File file;
    private final File tempFile;
    private final FileOutputStream tempStream;
    
    /**
     * Starts true, so closing a stream that was never written replaces the target with an empty
     * file.
     */
    private boolean committed = true;
    
    public AtomicFileOutputStream(File file) throws FileNotFoundException {
        this.file = file;
        tempFile = new File(file.getAbsoluteFile() + ".tmp");
        tempStream = new FileOutputStream(tempFile, false);
    }

    @Override public void close() throws IOException {
        tempStream.close();
        if (committed) {
            file.delete();
            tempFile.renameTo(file);
        }
        tempFile.delete();
    }

    @Override public void flush() throws IOException {
        tempStream.flush();
        tempStream.getFD().sync();
        committed = true;
    }

    @Override public void write(int oneByte) throws IOException {
        committed = false;
        tempStream.write(oneByte);
    }

    @Override public void write(byte[] buffer) throws IOException {
        committed = false;
        tempStream.write(buffer);
    }

    @Override public void write(byte[] buffer, int offset, int count) throws IOException {
        committed = false;
        tempStream.write(buffer, offset, count);
    }
}
