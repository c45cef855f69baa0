/*
 * Meets SeekableFile entirely through RandomAccessFile's inherited methods, whose signatures
 * match; access is passed straight to RandomAccessFile.
 */
package com.zenveria.android.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class SeekableRandomAccessFile extends RandomAccessFile implements SeekableFile {

    public SeekableRandomAccessFile(File file, String access) throws FileNotFoundException {
        super(file, access);
    }

}
