/*
 * Wraps one already-resolved file holding a media entry's variant. Callers can read its length,
 * open it for random access or as a stream from an offset, or switch to another variant of the
 * same entry through the owning store.
 */
package com.zenveria.android.utils;

import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.io.SeekableFile;
import com.zenveria.android.utils.io.SeekableRandomAccessFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Represents a media file stored on disk
 */
class FileMediaSource implements CachedEntry {
	
	final FileMediaStore store;
	
	private final MediaEntry entry;
	
	private final String name;
	
	private final File file;
	
	/**
	 * Resolves the file through the store without creating folders.
	 */
	public FileMediaSource(FileMediaStore store, MediaEntry entry, String occurrence) throws MissingFileException {
		this(store, entry, occurrence, store.resolveFile(entry, occurrence, false));
	}
	
	public FileMediaSource(FileMediaStore store, MediaEntry entry, String media, File file) {
		super();
		this.store = store;
		this.entry = entry;
		this.name = media;
		this.file = file;
	}
	
	@Override
	public CachedEntry withVariant(String media) throws MissingFileException {
		// The same variant name returns this instance. Unlike FileMediaStore.getEntry, a new
		// source is built for any other name even when its file does not exist yet.
		if (AppUtils.isEqual(name, media)) {
			return this;
		}
		return new FileMediaSource(store, entry, media);
	}
	
	@Override
	public long length() {
		return file.length();
	}
	
	@Override
	public File getFile() {
		return file;
	}
	
	@Override
	public SeekableFile openFileStream() throws FileNotFoundException {
		return openRandomAccess();
	}
	
	public SeekableRandomAccessFile openRandomAccess() throws FileNotFoundException {
		// Opened read-only.
		return new SeekableRandomAccessFile(file, "r");
	}
	
	@Override
	public InputStream openStream(long from) {
		try {
			InputStream stream = new FileInputStream(file);
			// An offset of zero or less reads from the start.
			if (from > 0) {
				stream.skip(from);
			}
			return stream;
		} catch (Throwable e) {
			// Any failure, including FileNotFoundException, reaches the caller undeclared.
			throw sneakyThrow(e);
		}
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, and T is inferred as RuntimeException at the call, so
		// no throws clause is required. The return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
	
}
