/*
 * Input-stream entity for rewritten HLS playlists. After the body has been fully written to the
 * client, it adds a final split and dumps the request's TimingLogger, so the log spans the remote
 * fetch, the rewriting and the delivery.
 */
package com.zenveria.android.channelcache;

import android.util.TimingLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

class TimedStreamEntity extends InputStreamEntity {
	
	final HlsRequestHandler handler;
	final TimingLogger timingLogger;

	TimedStreamEntity(HlsRequestHandler handler, InputStream content, long length, TimingLogger timingLogger) {
		super(content, length);
		this.handler = handler;
		this.timingLogger = timingLogger;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(outstream);
		
		timingLogger.addSplit("output written to client");
		timingLogger.dumpToLog();
	}

}
