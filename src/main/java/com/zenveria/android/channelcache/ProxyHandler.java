/*
 * Forwards every request for its session to one fixed remote URL through the app's shared HTTP
 * client. Request headers are copied, except Host, which is replaced with the remote host. The
 * remote headers, status line and entity are returned as they are.
 */
package com.zenveria.android.channelcache;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ProxyHandler extends StreamSession {
	
	private final String url;
	
	public ProxyHandler(StreamingServer server, String channelSlug, String fileName, int port, String url) {
		super(server, channelSlug, fileName, port);
		this.url = url;
	}
	
	@Override
	public void handleRequest(HttpRequest request, String fileName, long rangeStart, HttpResponse response) throws IOException {
		
		// fileName and rangeStart do not change the target; a client Range header still reaches
		// the remote server through the copied headers.
		HttpGet proxyRequest = new HttpGet(url);
		for (Header header : request.getAllHeaders()) {
			if ("Host".equalsIgnoreCase(header.getName())) {
				proxyRequest.setHeader("Host", proxyRequest.getURI().getHost());
			} else {
				proxyRequest.addHeader(header);
			}
		}
		
		HttpResponse proxyResponse = server.api.getHttpClient().execute(proxyRequest);
		response.setHeaders(proxyResponse.getAllHeaders());
		response.setStatusLine(proxyResponse.getStatusLine());
		response.setEntity(proxyResponse.getEntity());
		
	}

}
