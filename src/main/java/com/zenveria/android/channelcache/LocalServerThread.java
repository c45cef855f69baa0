/*
 * Runs the embedded HTTP server. The constructor binds a server socket to a free port on
 * StreamingServer.address and builds an HttpService whose single wildcard pattern routes every
 * request to server.requestHandler. run accepts connections until the thread is interrupted or an
 * I/O error occurs, binds each socket with fixed parameters and hands it to server.executor as a
 * ConnectionHandler. It closes the server socket on exit.
 */
package com.zenveria.android.channelcache;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;

class LocalServerThread extends Thread {
	
    private final ServerSocket serverSocket;
    private final HttpService httpService;
    final StreamingServer server;
	
	public LocalServerThread(StreamingServer server) throws IOException {
		this.server = server;

		try {
			// Port 0 lets the OS pick any free port, which getPort reads back; a backlog of 0 uses
			// the implementation's default queue length.
			serverSocket = new ServerSocket(0, 0, StreamingServer.address);
	        BasicHttpProcessor httpproc = new BasicHttpProcessor();
	        // Set up the HTTP protocol processor
	        httpproc.addInterceptor(new ResponseConnControl());
	        // Takes the place of the standard ResponseContent interceptor, so proxied and HLS
	        // responses keep their own content headers.
	        httpproc.addInterceptor(new ResponseContentInterceptor(this, server));
	        httpproc.addInterceptor(new ResponseConnControl());

	        // Set up request handlers
	        HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
	        reqistry.register("*", server.requestHandler);

	        // Set up the HTTP service
	        httpService = new HttpService(
	                httpproc, 
	                new DefaultConnectionReuseStrategy(), 
	                new DefaultHttpResponseFactory());
	        httpService.setHandlerResolver(reqistry);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

    public int getPort() {
        return serverSocket.getLocalPort();
    }
    
	public void run() {
        // Skipping the stale-connection check and enabling TCP_NODELAY avoids extra delay before
        // each response.
        HttpParams params = new BasicHttpParams()
                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // 7 seconds for connecting, socket reads and connection-manager waits; a read that stalls
        // longer fails with a SocketTimeoutException, which ConnectionHandler drops.
        HttpConnectionParams.setConnectionTimeout(params, 7 * 1000);
        HttpConnectionParams.setSoTimeout(params, 7 * 1000);
        params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 7 * 1000);

        // start the server main thread loop
        
        while (!Thread.interrupted()) {
	        try {
	        	// Set up HTTP connection
	        	Socket socket = this.serverSocket.accept();
	        	DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
	        	conn.bind(socket, params);
	        	// Each connection is handled on the executor, so the accept loop is free for the
	        	// next client.
	        	server.executor.execute(new ConnectionHandler(this.httpService, conn));
	        } catch (InterruptedIOException ex) {
	        	// interrupted, stop accepting connections
	        	break;
	        } catch (IOException e) {
	        	StreamingServer.log.logWarning("I/O error initialising connection thread", e);
                break;
            }
        }

        try {
            this.serverSocket.close();
        } catch (IOException e) {
            StreamingServer.log.logWarning("I/O error closing server socket", e);
        }

	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Lets the constructor pass any setup failure, such as an IOException from binding, to its
		// caller without wrapping.
		throw (T) thrown;
	}
}
