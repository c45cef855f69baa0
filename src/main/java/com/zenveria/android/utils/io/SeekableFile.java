/*
 * Declares the random-access read and positioning methods of RandomAccessFile as an interface, so
 * callers can depend on this type instead; RandomAccess is extended only as a marker and adds no
 * methods.
 */
package com.zenveria.android.utils.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.RandomAccess;

public interface SeekableFile extends Closeable, RandomAccess {

    @Override
    public void close() throws IOException;
    public long getFilePointer() throws IOException;
    public long length() throws IOException;
    public int read() throws IOException;
    public int read(byte[] b, int off, int len) throws IOException;
    public void readFully(byte[] b) throws IOException;
    public void seek(long pos) throws IOException;
    public int skipBytes(int n) throws IOException;

}
