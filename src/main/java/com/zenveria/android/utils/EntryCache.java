package com.zenveria.android.utils;

import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Per-entry file cache. AbstractEntryCache maps the format-less methods to their format overloads
 * with null, and deleteEntry(entry) to deleteEntry(entry, false).
 */
public interface EntryCache {

    boolean isAvailable();

    boolean deleteEntry(MediaEntry entry, boolean allVersions) throws MissingFileException;

    boolean deleteEntry(MediaEntry entry) throws MissingFileException;

    CachedEntry openEntry(MediaEntry entry) throws MissingFileException;

    OutputStream openOutput(MediaEntry entry, boolean erase) throws IOException;

    CachedEntry getEntry(MediaEntry entry, String format) throws MissingFileException;

    OutputStream openOutput(MediaEntry entry, String format, boolean erase) throws IOException;

}
