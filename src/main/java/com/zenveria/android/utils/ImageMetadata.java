/*
 * Holds the key, stored file name and pixel dimensions recorded for one saved image.
 */
package com.zenveria.android.utils;

public class ImageMetadata {

	protected String key;

	protected String fileName;

	protected int width;

	protected int height;

}
