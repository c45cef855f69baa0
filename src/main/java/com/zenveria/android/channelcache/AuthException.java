package com.zenveria.android.channelcache;

/**
 * Thrown by ContentStore when a PIN cannot be hashed or checked, or a stream cannot be encrypted or decrypted.
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
