package com.zenveria.android.utils;

import com.zenveria.android.AppComponents;
import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps media files like FileMediaStore, encrypted through the ContentStore. Each file has its own
 * key stream, taken from the entry's item id and the file name. The stream cipher keeps the length
 * of the data, so a partly downloaded file can be resumed. The files can't be handed to a player directly, so the store reports itself as not
 * available and the media is streamed through the streaming server.
 */
public class SecureStore extends FileMediaStore {

	private final ContentStore contentStore;

	public SecureStore(AppComponents appComponents, ContentStore contentStore) {
		super(appComponents);
		this.contentStore = contentStore;
	}

	private static ItemId fileKey(MediaEntry entry, File file) {
		return ItemId.ofEntry(entry).withItemSlug(entry.slug + '/' + file.getName());
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public OutputStream openOutput(MediaEntry entry, String media, boolean append) throws IOException {
		File file = resolveFile(entry, media, true);
		// On append the key stream is run on over the bytes already stored, which are not written
		// again.
		long stored = append ? file.length() : 0;
		OutputStream out = new SkippingOutputStream(new FileOutputStream(file, append), stored);
		try {
			out = contentStore.wrapWithEncryption(out, fileKey(entry, file));
		} catch (AuthException e) {
			AppUtils.closeQuietly(out);
			throw AppUtils.toIOException(e);
		}
		byte[] buffer = new byte[8192];
		while (stored > 0) {
			int count = (int) Math.min(buffer.length, stored);
			out.write(buffer, 0, count);
			stored -= count;
		}
		return out;
	}

	@Override
	protected InputStream openInput(MediaEntry entry, File file, long from) throws IOException {
		InputStream stream = new FileInputStream(file);
		try {
			stream = contentStore.decrypt(stream, fileKey(entry, file));
		} catch (AuthException e) {
			AppUtils.closeQuietly(stream);
			throw AppUtils.toIOException(e);
		}
		// A cipher stream skips only what it has buffered, so the bytes before the offset are read
		// through.
		byte[] buffer = new byte[8192];
		while (from > 0) {
			int count = stream.read(buffer, 0, (int) Math.min(buffer.length, from));
			if (count < 0) {
				break;
			}
			from -= count;
		}
		return stream;
	}

	/**
	 * Drops the first bytes written to it.
	 */
	private static class SkippingOutputStream extends FilterOutputStream {

		private long skip;

		SkippingOutputStream(OutputStream out, long skip) {
			super(out);
			this.skip = skip;
		}

		@Override
		public void write(int b) throws IOException {
			if (skip > 0) {
				skip--;
			} else {
				out.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			int dropped = (int) Math.min(skip, len);
			skip -= dropped;
			if (len > dropped) {
				out.write(b, off + dropped, len - dropped);
			}
		}
	}
}
