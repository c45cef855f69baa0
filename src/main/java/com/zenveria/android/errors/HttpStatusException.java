/*
 * IOException for an unexpected HTTP status. The code is kept for getStatusCode and placed in the
 * message; for example, 404 gives "Unexpected HTTP status code 404".
 */
package com.zenveria.android.errors;

import java.io.IOException;

public class HttpStatusException extends IOException {
	private final int statusCode;

	public HttpStatusException(int statusCode) {
		super("Unexpected HTTP status code " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
