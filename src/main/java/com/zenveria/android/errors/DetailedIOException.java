/*
 * IOException that carries, besides its message, a separate detail string fixed at construction.
 */
package com.zenveria.android.errors;

import java.io.IOException;

public class DetailedIOException extends IOException {
    private final String detail;

    public DetailedIOException(String detail, String message) {
        super(message);
        this.detail = detail;
    }

}
