/*
 * Serves one accepted HTTP connection on an executor thread: HttpService reads and answers the
 * request, and the connection is then closed whatever the outcome. Socket errors and timeouts are
 * dropped without logging, while other exceptions are logged.
 */
package com.zenveria.android.channelcache;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

class ConnectionHandler implements Runnable {
	
	private final HttpService service;
	private final HttpServerConnection connection;

	public ConnectionHandler(HttpService service, HttpServerConnection connection) {
		this.service = service;
		this.connection = connection;
	}

	public void run() {
        HttpContext context = new BasicHttpContext();
        try {
            service.handleRequest(this.connection, context);
        } catch (SocketException ex) {
        	// ignore an socket failures
        } catch (SocketTimeoutException ex) {
        	// ignore an socket failures
        } catch (Exception ex) {
        	StreamingServer.log.logError(ex);
        } finally {
        	try {
        		this.connection.close();
        	} catch (IOException ex) {
        		StreamingServer.log.logError(ex);
        	}
        	// Handling may leave a StreamSession in the context under "session". It is released
        	// after close, so its client count drops even when handling failed.
        	StreamSession handler = (StreamSession)context.getAttribute("session");
        	if (handler != null) {
        		handler.release();
        	}
        }
    }

}
