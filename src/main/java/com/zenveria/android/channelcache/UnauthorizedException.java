package com.zenveria.android.channelcache;

import java.io.IOException;

/**
 * The server refused a request for lack of authorization.
 */
public class UnauthorizedException extends IOException {

	public UnauthorizedException(String message) {
		super(message);
	}
}
