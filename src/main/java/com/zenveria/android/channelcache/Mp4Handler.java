/*
 * Serves a cached MP4 file as video/mp4 from the requested byte offset. It answers 206 for reads
 * that start past byte 0 and 200 otherwise.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.utils.CachedEntry;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;

public class Mp4Handler extends StreamSession {

	private CachedEntry source;
	
	public Mp4Handler(StreamingServer server, String channelSlug, int port) {
		super(server, channelSlug, null, port);
	}
	
	public long getLength() {
		return source.length();
	}
	
	public void setSource(CachedEntry entry) {
		this.source = entry;
	}
	
	@Override
	public void handleRequest(HttpRequest request, String fileName, long rangeStart, HttpResponse response) throws IOException {
		InputStream data = source.openStream(rangeStart);		
		response.setStatusCode(rangeStart > 0 ? 206 : 200);
		// The entity length is what remains after the offset; for example, a 1,000,000-byte file
		// read from 250,000 gives 750,000.
		InputStreamEntity irs = new InputStreamEntity(data, getLength() - rangeStart);
		irs.setContentType(getContentType());
		response.setEntity(irs);
	}
	

	public String getContentType() {
		return "video/mp4";
	}
}
