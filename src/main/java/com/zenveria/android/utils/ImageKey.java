/*
 * Immutable key for an image at a given width and height. It can serve as a map key because equals
 * and hashCode both use all three fields.
 */
package com.zenveria.android.utils;

public class ImageKey {

	private final String image;
	
	private final int width;

	private final int height;
	
	/**
	 * A single size sets both dimensions, so ImageKey("x", 64) equals ImageKey("x", 64, 64).
	 */
	public ImageKey(String image, int size) {
		super();
		this.image = image;
		this.width = this.height = size;
	}
	
	public ImageKey(String image, int width, int height) {
		super();
		this.image = image;
		this.width = width;
		this.height = height;
	}

	public String getImage() {
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ImageKey other = (ImageKey) obj;
		if (height != other.height) {
			return false;
		}
		// Two null image names count as equal.
		if (image == null) {
			if (other.image != null) {
				return false;
			}
		} else if (!image.equals(other.image)) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields that equals compares, so equal keys always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + height;
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		result = prime * result + width;
		return result;
	}

	@Override
	public String toString() {
		return "ImageKey[image=" + image + ",width=" + width + ",height=" + height + "]";
	}
	
	
}
