package com.zenveria.android.net.response;

/**
 * Outcome of an API request read by ServiceResponseHandler: the status text ("ok", or
 * "code|message" on failure) and the server's err code (0 when there was none).
 */
public class ContentResult {

    private final String status;

    private final int code;

    public ContentResult(final String status, final int code) {
        this.status = status;
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }
}
