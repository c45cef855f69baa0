package com.zenveria.android.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public interface ImageStore {

	/**
	 * Width and height bound the returned bitmap.
	 */
	Bitmap loadBitmap(String image, int width, int height) throws IOException;

	ImageMetadata storeImage(String image, Bitmap bitmap) throws IOException;

	/**
	 * closeWhenDone decides whether the store closes the input, on success or failure.
	 */
	ImageMetadata storeImageStream(String image, InputStream in, boolean closeWhenDone) throws IOException;

	boolean isEnabled();

	InputStream openStream(String image) throws IOException;

	boolean hasImage(String image);

	/**
	 * Asks the image store to read and decode the original file. If decoding
	 * runs out of memory and subsampling is allowed, the image may be loaded
	 * at half size instead.
	 * @return the loaded image
	 */
	Bitmap loadOriginalBitmap(String image, boolean tryLoadSubsampled) throws IOException;

}
