/*
 * Ties an HttpURLConnection to a stream read from it, so closing the stream also disconnects the
 * connection, even when closing the wrapped stream throws.
 */
package com.zenveria.android.utils.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpConnectionInputStream extends FilterInputStream {
    private final HttpURLConnection connection;
    
    public HttpConnectionInputStream(InputStream in, HttpURLConnection connection) {
        super(in);
        this.connection = connection;
    }
    
    @Override public void close() throws IOException {
        try { super.close(); } finally {
            connection.disconnect();
        }
    }
}
