/*
 * Serves each local HTTP request by finding the StreamSession named in the path. It hands that
 * session the request, the rest of the path and the start offset from any Range header.
 */
package com.zenveria.android.channelcache;

import java.io.IOException;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

class StreamRequestHandler implements HttpRequestHandler {

	final StreamingServer server;

	StreamRequestHandler(StreamingServer server) {
		super();
		this.server = server;
	}

	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		long initialOffset = 0;
		// A URI such as /5:abc/video.mp4 splits into an empty string, the session id 5:abc and
		// video.mp4; with no third part the session gets null.
		String[] parts = request.getRequestLine().getUri().split("/", 3);
		String sessionId = parts[1];
		StreamSession session;
		synchronized (StreamingServer.lock) {
			session = StreamingServer.sessions.get(sessionId);
		}
		if (session == null) {
			// An unknown session id gets status 500 and no further handling.
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} else {
			session.acquire();
			context.setAttribute("session", session);
			// look for range header start if any
			Header range = request.getFirstHeader("Range");
			if (range != null) {
				String rangeString = range.getValue();
				Matcher m = StreamingServer.rangePattern.matcher(rangeString);
				if (m.matches()) {
					// Only the range start is used: bytes=1024-2047 gives offset 1024, and a
					// header that does not match leaves the offset at 0.
					initialOffset = Long.valueOf(m.group(1));
				}
			}
			session.handleRequest(request, ((parts.length == 3) ? parts[2] : null), initialOffset, response);
		}
	}
}
