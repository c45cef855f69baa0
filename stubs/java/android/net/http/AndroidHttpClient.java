// Stand-in for android.net.http.AndroidHttpClient, which Android removed at API 23; only the member the app calls.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {
    /**
     * The entity's content, ungzipped when its Content-Encoding is gzip.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        Header header = entity.getContentEncoding();
        if (header != null && header.getValue() != null && header.getValue().contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }
}
