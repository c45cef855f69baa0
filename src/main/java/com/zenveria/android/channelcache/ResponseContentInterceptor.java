/*
 * Adjusts content-header handling for the local server. Standard ResponseContent rejects a
 * response that already carries Content-Length or Transfer-Encoding, which proxy and HLS sessions
 * copy from the remote server, so those sessions skip it. Every other session, and a context with
 * no session, gets the standard content headers.
 */
package com.zenveria.android.channelcache;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.ResponseContent;

class ResponseContentInterceptor extends ResponseContent {

	final LocalServerThread owner;
	final StreamingServer server;
	
	ResponseContentInterceptor(LocalServerThread owner, StreamingServer server) {
		this.owner = owner;
		this.server = server;
	}
	
	@Override
	public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
		StreamSession session = (StreamSession)context.getAttribute("session");

		if (session instanceof ProxyHandler || session instanceof HlsRequestHandler) {
			// content headers are left out for proxied and HLS responses
		} else {
			super.process(response, context);
		}
	}

}
