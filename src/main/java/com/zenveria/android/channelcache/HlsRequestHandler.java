/*
 * Proxies HLS traffic: the target address travels in the remoteUrl query parameter of the
 * requested file name. Request headers are forwarded with Host replaced by the remote host, and
 * the remote status line is copied back. A 200 m3u8 playlist is parsed and rewritten so that its
 * media, key and nested playlist URLs point back at this session's base URL, then served from
 * memory. Any other response passes through with its headers and entity.
 */
package com.zenveria.android.channelcache;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.TimingLogger;

import com.zenveria.android.downloader.HlsParser;
import com.zenveria.android.utils.MediaEntryUtils;
import com.zenveria.android.utils.io.ExposedByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;

public class HlsRequestHandler extends StreamSession {

	StreamingServer streamingServer;

	protected HlsRequestHandler() {
		super(null, null, null, 0);
	}
	
	@Override
	public void handleRequest(HttpRequest request, String fileName, long rangeStart, HttpResponse response) throws IOException {
		TimingLogger timer = new TimingLogger(StreamingServer.tag, "Handling HLS request " + fileName);
		
		// Prefixing an absolute scheme and host lets Uri parse the query string out of fileName.
		Uri uri = Uri.parse("http://fake/" + fileName);
		String remoteUrl = uri.getQueryParameter("remoteUrl");
		
		HttpGet remoteRequest = new HttpGet(remoteUrl);
		for (Header header : request.getAllHeaders()) {
			if ("Host".equalsIgnoreCase(header.getName())) {
				remoteRequest.setHeader("Host", Uri.parse(remoteUrl).getHost());
			} else {
				remoteRequest.addHeader(header);
			}
		}
		
		HttpResponse remoteResponse = streamingServer.api.getHttpClient().execute(remoteRequest);
		StatusLine remoteStatus = remoteResponse.getStatusLine();
		response.setStatusLine(remoteStatus);
		timer.addSplit("making request to remote server");
		HttpEntity remoteEntity = remoteResponse.getEntity();
		
		if (remoteStatus.getStatusCode() == 200 && MediaEntryUtils.isM3u8(remoteUrl)) {
			for (Header header : remoteResponse.getAllHeaders()) {
				String name = header.getName();
				// Both headers are dropped because the body is served ungzipped and rewritten, so
				// the remote encoding and length no longer match.
				if (!"Content-Encoding".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name))
					response.addHeader(header);
			}
			
			HlsParser parser = new HlsParser();
			parser.parse(AndroidHttpClient.getUngzippedContent(remoteEntity));
			ExposedByteArrayOutputStream blockData = new ExposedByteArrayOutputStream();
			parser.writeBlocks(parser.getBlocks(), blockData, new UrlRewriter(getBaseUrl()));
			timer.addSplit("processing HLS playlist");
			
			ByteArrayInputStream in = blockData.toInputStream();
			// The rewritten playlist's exact byte length is known, so the entity gets a fixed
			// length; TimedStreamEntity logs the timing once the body is written.
			int length = blockData.size();
			InputStreamEntity responseEntity = new TimedStreamEntity(this, in, length, timer);
			response.setEntity(responseEntity);
		} else {
			response.setHeaders(remoteResponse.getAllHeaders());
			response.setEntity(remoteEntity);
		}

	}

}
