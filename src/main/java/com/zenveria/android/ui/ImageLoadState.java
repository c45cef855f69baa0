/*
 * Holds one view's load state: a key, where null becomes a fixed default, the size
 * BitmapDecodeTask draws at, an enabled flag and the last delivered cache key.
 */
package com.zenveria.android.ui;

public class ImageLoadState {

	final String key;
	final int size;
	boolean enabled;

	String path;

	public ImageLoadState(String key, int size,
			boolean enabled) {
		this.key = key == null ? "__zenveria__" : key;
		this.size = size;
		this.enabled = enabled;
		this.path = null;
	}

	public void updatePath(String cacheKey) {
		setPath(cacheKey);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
