/*
 * Passes bytes through to another stream while keeping a running total of how many were written.
 */
package com.zenveria.android.utils.io;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private final OutputStream out;
    
    private long bytesWritten;
    
    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }
    
    public long getBytesWritten() {
        return bytesWritten; }
    
    @Override public void close() throws IOException {
        out.close(); }

    @Override public void flush() throws IOException {
        out.flush(); }

    @Override public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten += 1L;
    }
    
    /**
     * Writes made through write(byte[]) also land here, because OutputStream routes them to this
     * method; the total grows only after the wrapped write returns without throwing.
     */
    @Override public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
        bytesWritten += count;
    }
}
