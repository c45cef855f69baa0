/*
 * Handle to one cached entry file: its File and length, a seekable stream or one started past a
 * skip offset, and lookup of another format variant of the same entry.
 */
package com.zenveria.android.utils;

import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.utils.io.SeekableFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public interface CachedEntry {

    CachedEntry withVariant(String format) throws MissingFileException;

    SeekableFile openFileStream() throws FileNotFoundException;

    InputStream openStream(long skip);

    File getFile();

    long length();

}
