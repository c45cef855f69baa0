/*
 * Serves cached HLS files for one media entry: the requested file name, stripped of its extension,
 * selects a variant of the cached source, which is streamed from the requested byte offset. Files
 * with a "key" extension first pass through server.storage.decrypt. A decryption failure closes
 * the stream and surfaces as an IOException.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.CachedEntry;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;

public class EncryptedMediaHandler extends StreamSession {
	
	private MediaEntry media;
	private CachedEntry source;

	public EncryptedMediaHandler(StreamingServer server, String channelSlug, int port) {
		super(server, channelSlug, ".m3u8", port);
	}
	
	public void setMedia(MediaEntry media) {
		this.media = media;
	}
	
	public void setSource(CachedEntry source) {
		this.source = source;
	}
	
	@Override
	public void handleRequest(HttpRequest request, String fileName, long rangeStart, HttpResponse response) {
		try {
			String bareName = AppUtils.stripExtension(fileName);
			CachedEntry variant = source.withVariant(bareName);
			InputStream data = variant.openStream(rangeStart);

			if (AppUtils.isNotEmpty(fileName) && "key".equals(AppUtils.getUrlFileExtension(fileName))) {
				try {
					data = server.storage.decrypt(data, ItemId.ofEntry(media));
				} catch (AuthException ex) {
					try { data.close(); } catch (IOException ignored) { }
					throw AppUtils.toIOException(ex);
				}
			}

			// 206 when the read starts past byte 0, otherwise 200; a length of -1 leaves the
			// entity length unknown.
			response.setStatusCode(rangeStart > 0 ? 206 : 200);
			InputStreamEntity responseData = new InputStreamEntity(data, -1);
			response.setEntity(responseData);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the erased cast lets the original
		// Throwable, checked or not, propagate unchanged; the return type only lets callers write
		// throw.
		throw (T) thrown;
	}
}
