/*
 * Hashes strings with MD5 and appends the digest to text through AppUtils.appendHex; the file
 * stores use the result to build file and folder names.
 */
package com.zenveria.android.utils;

import com.zenveria.android.analytics.Logger;

import java.security.MessageDigest;

/**
 * This class provides methods to generate MD5 hashes based on strings
 * 
 */
public class Md5Utils {

	private Md5Utils() {
		super();
	}

	/**
	 * Null or empty input returns null rather than a hash.
	 */
	public static String md5Hex(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		appendMd5(str, sb);
		return sb.toString();
	}

	/**
	 * Null or empty input appends nothing, and any failure is only logged, leaving the buffer
	 * without a hash.
	 */
	public static void appendMd5(String str, StringBuilder buffer) {
		if (str == null || str.length() == 0) {
			return;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, which on Android is UTF-8.
			byte[] bytes = str.getBytes();
			md.update(bytes, 0, bytes.length);
			bytes = md.digest();
			AppUtils.appendHex(bytes, buffer);
		} catch (Exception e) {
			Logger.createNamed(Md5Utils.class.getSimpleName()).logError(e);
		}
	}
	
}
