/*
 * Base for per-stream handlers served by the local HTTP server. Each session builds its URL from a
 * fixed host, the port, its id and a file name, counts connected clients atomically, and removes
 * itself from the server when closed. Subclasses answer requests in handleRequest, which receives
 * a byte offset for ranged reads.
 */
package com.zenveria.android.channelcache;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public abstract class StreamSession implements Closeable {

	final StreamingServer server;
	private final AtomicInteger clientCount;
	final String id;
	private final String baseUrl;
	private final String url;
	
	public StreamSession(StreamingServer server, String id, String fileName, int port) {
		this.server = server;
		this.clientCount = new AtomicInteger();
		this.id = id;
		
		// A null file name makes url equal baseUrl, which ends in the id followed by a slash.
		if (fileName == null) fileName = "";
		baseUrl = "http://127.0.0.143:" + port + "/" + id + '/';
		url = baseUrl + fileName;
	}
	
	abstract public void handleRequest(HttpRequest request, String fileName, long rangeStart, HttpResponse response) throws IOException;
	
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public void close() {
		server.removeSession(this);
	}

	public String getUrl() {
		return url;
	}
	
	public int getClientCount() {
		return clientCount.get();
	}

	public int acquire() {
		return clientCount.incrementAndGet();
	}
	
	public int release() {
		return clientCount.decrementAndGet();
	}
	
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ",clientCount=" + getClientCount() + "]";
	}
}
