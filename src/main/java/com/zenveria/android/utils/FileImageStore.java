/*
 * Caches images as files in one directory, naming each file after the MD5 of the image key, with a
 * "-WIDTHxHEIGHT" suffix for scaled copies. Storing writes the original through an atomic output
 * stream and records its dimensions in an ImageMetadata. loadBitmap first tries a scaled copy of
 * the requested size. Failing that, it decodes the original with subsampling, scales it down and
 * saves the result as that copy for the next request. Out-of-memory errors during decoding are
 * rethrown as IOException or retried at a coarser sample size.
 */
package com.zenveria.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TimingLogger;
import android.webkit.MimeTypeMap;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.utils.io.AtomicFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileImageStore implements ImageStore {

	public static final String TAG = FileImageStore.class.getSimpleName();

	private static final Logger LOG = Logger.createNamed(TAG);

	private final File cacheDir;

	/**
	 * When positive, sets a lower bound on the sample size chosen in decodeSampledBitmap; 0
	 * disables that bound.
	 */
	private final int downSampleFactor;

	public FileImageStore(File cacheDir) {
		this(cacheDir, 0);
	}

	public FileImageStore(File cacheDir, int downSampleFactor) {
		this.cacheDir = cacheDir;
		this.downSampleFactor = downSampleFactor;
	}

	/**
	 * For example, 200 and 100 give "200x100". Any non-positive dimension gives null, so the
	 * request maps to the original file's name and loadBitmap reads the original directly through
	 * its cached-copy branch.
	 */
	private String sizeKey(int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		} else {
			return width + "x" + height;
		}
	}

	/**
	 * Only a "png" extension in the key keeps PNG; any other extension, or none, is saved as JPEG.
	 */
	public static Bitmap.CompressFormat getCompressFormat(String key) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(key);
		return "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}

	private void storeBitmap(Bitmap bitmap, File storageFile, Bitmap.CompressFormat format) throws IOException {
		TimingLogger timer = new TimingLogger(TAG, "storeBitmap");
		final OutputStream stream = openOutputStream(storageFile);
		try {
			timer.addSplit("opening output file stream");
			// Quality 100 gives the least lossy JPEG; PNG ignores the quality value.
			bitmap.compress(format, 100, stream);
			timer.addSplit("compressing");
			stream.flush();
			timer.addSplit("flushing");
		} finally {
			stream.close();
			timer.dumpToLog();
		}
	}

	private void storeBitmapSafely(Bitmap bitmap, File file, Bitmap.CompressFormat compressFormat) {
		try {
			storeBitmap(bitmap, file, compressFormat);
		} catch (IOException e) {
			LOG.logError(e);
		}
	}

	/**
	 * Null options decode at full size. BitmapFactory returns null, rather than throwing, when the
	 * data cannot be decoded.
	 */
	private Bitmap decodeFile(File file, final BitmapFactory.Options options) throws IOException {
		InputStream in = openInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			AppUtils.closeQuietly(in);
		}
	}

	/**
	 * Decodes only the bounds, so no pixel memory is allocated. A width or height that is not
	 * positive means the file is not a decodable image, and that becomes an IOException.
	 */
	private ImageMetadata readImageInfo(String key, File file) throws IOException {
		ImageMetadata metadata = null;
		InputStream stream = openInputStream(file);
		try {
			BitmapFactory.Options boundsOnly = new BitmapFactory.Options();
			boundsOnly.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, boundsOnly);
			int width = boundsOnly.outWidth;
			int height = boundsOnly.outHeight;
			if (width <= 0 || height <= 0) {
				throw new IOException("Image data could not be decoded");
			}
			metadata = new ImageMetadata();
			metadata.key = key;
			metadata.width = width;
			metadata.height = height;
		} finally {
			AppUtils.closeQuietly(stream);
		}
		return metadata;
	}

	/**
	 * Synchronized, so loads on one store run one at a time.
	 */
	@Override
	public synchronized Bitmap loadBitmap(String key, int width, int height) throws IOException {
		final TimingLogger timer = new TimingLogger(TAG, "loadBitmap (" + key + ", " + width + "x" + height + ")");
		try {

			final File cachedScaledImage = cacheFile(key, sizeKey(width, height));
			Bitmap bitmap = null;
			// A failed read of the scaled copy is logged, and the method falls through to
			// rebuilding that copy from the original.
			if (cachedScaledImage.canRead()) {
				try {
					// return cached bitmap, e.g. half-size
					timer.addSplit("image found in cache");
					bitmap = decodeFile(cachedScaledImage, null);
					timer.addSplit("loading image from cache");
					// update the timestamp
					cachedScaledImage.setLastModified(System.currentTimeMillis());
					return bitmap;
				} catch (IOException e) {
					LOG.logError(e);
				}
			}

			timer.addSplit("image not found in cache");
			// load orig
			final File srcBitmapFile = cacheFile(key, null);
			if (srcBitmapFile.canRead()) {
				bitmap = decodeSampledBitmap(srcBitmapFile, width, height);
				timer.addSplit("loading original bitmap");
				// scaleDownBitmap may return the same instance, so the unscaled bitmap is recycled
				// only when a distinct one came back.
				Bitmap scaledBitmap = AppUtils.scaleDownBitmap(bitmap, width, height);
				if (scaledBitmap != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaledBitmap;
				timer.addSplit("scaling bitmap");
				if (bitmap != null) {
					// storeBitmapSafely already logs IOException; this catch covers other
					// exceptions, such as those from compressing.
					try {
						// cache result
						storeBitmapSafely(bitmap, cachedScaledImage, getCompressFormat(key));
					} catch (Exception e) {
						LOG.logError(e);
					}
				}
				return bitmap;
			} else {
				return null;
			}
		} catch (OutOfMemoryError outOfMemory) {
			throw AppUtils.toIOException(outOfMemory);
		} finally {
			timer.dumpToLog();
		}
	}

	/**
	 * Returns null when the original file cannot be read. After an OutOfMemoryError it retries
	 * once at half size if allowed; a second OutOfMemoryError propagates as an error.
	 */
	@Override
	public Bitmap loadOriginalBitmap(String key, boolean allowLoadSubsampled) throws IOException {
		final File imageFile = cacheFile(key, null);
		Bitmap image = null;
		if (imageFile.canRead()) {
			try {
				image = decodeFile(imageFile, null);
			} catch (OutOfMemoryError outOfMemory) {
				if (allowLoadSubsampled) {
					BitmapFactory.Options halfSize = new BitmapFactory.Options();
					halfSize.inSampleSize = 2;
					image = decodeFile(imageFile, halfSize);
				} else {
					throw AppUtils.toIOException(outOfMemory);
				}
			}
		}
		return image;
	}

	/**
	 * Empty hook called after each successful store.
	 */
	private void onStored(ImageMetadata metadata) {
	}

	/**
	 * For example, a key with size "200x100" gives "<md5 of key>-200x100", and no size gives just
	 * the hash. A null or empty key adds no hash.
	 */
	protected String buildFileName(String key, String sizeKey) {
		StringBuilder stringBuilder = new StringBuilder(64);
		Md5Utils.appendMd5(key, stringBuilder);
		if (sizeKey != null) {
			stringBuilder.append('-').append(sizeKey);
		}
		return stringBuilder.toString();
	}

	private ImageMetadata describeBitmap(String key, Bitmap image) throws IOException {
		int width = image.getWidth();
		int height = image.getHeight();
		if (width <= 0 || height <= 0) {
			throw new IOException("Image data could not be decoded");
		}
		ImageMetadata metadata = new ImageMetadata();
		metadata.key = key;
		metadata.width = width;
		metadata.height = height;
		return metadata;
	}

	protected OutputStream openOutputStream(File file) throws IOException {
		return new AtomicFileOutputStream(file);
	}

	protected InputStream openInputStream(File file) throws IOException {
		// A missing file raises FileNotFoundException before any stream is opened.
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(file.toString());
		}
		return new FileInputStream(file);
	}

	@Override
	public InputStream openStream(String key) throws IOException {
		File imageFile = cacheFile(key, null);
		// Returns null, rather than throwing, when the original is not readable.
		return imageFile.canRead() ? openInputStream(imageFile) : null;
	}

	private File cacheFile(String key, String sizeKey) {
		return new File(cacheDir, buildFileName(key, sizeKey));
	}

	/**
	 * Reports false while storage is not mounted, whatever files exist.
	 */
	@Override
	public boolean hasImage(String key) {
		if (!isEnabled()) {
			return false;
		}
		final File file = cacheFile(key, null);
		return file != null && file.exists();
	}

	@Override
	public ImageMetadata storeImage(String key, Bitmap bitmap) throws IOException {
		final TimingLogger timer = new TimingLogger(TAG, "storeImage " + key);
		final String fileName = buildFileName(key, null);
		// The result of mkdirs is ignored; a directory that could not be created shows up as a
		// failure when the output stream is opened.
		cacheDir.mkdirs();
		File file = new File(cacheDir, fileName);
		ImageMetadata metadata = null;
		try {
			storeBitmap(bitmap, file, getCompressFormat(key));
			timer.addSplit("storing original image to file");
			// The dimensions come from the bitmap in memory, not from re-reading the written file.
			metadata = describeBitmap(key, bitmap);
			timer.addSplit("decoding metadata");
			metadata.fileName = fileName;
			onStored(metadata);
		} finally {
			timer.dumpToLog();
		}
		return metadata;
	}

	@Override
	public ImageMetadata storeImageStream(String key, InputStream in, boolean close) throws IOException {
		final TimingLogger timer = new TimingLogger(TAG, "storeImage " + key);
		final String fileName = buildFileName(key, null);
		cacheDir.mkdirs();
		File file = new File(cacheDir, fileName);
		ImageMetadata metadata = null;
		try {
			final OutputStream out = openOutputStream(file);
			timer.addSplit("opening output file stream");
			try {
				AppUtils.copyStream(in, out);
				out.flush();
			} finally {
				out.close();
			}
			timer.addSplit("storing original image to file");
			// The file is already written when this reads its bounds, so undecodable data still
			// throws IOException and leaves the file in place.
			metadata = readImageInfo(key, file);
			timer.addSplit("decoding metadata");
			metadata.fileName = fileName;
			onStored(metadata);
		} finally {
			// The caller's stream is closed only on request, and on failure as well as success.
			if (close) {
				AppUtils.closeQuietly(in);
			}
			timer.dumpToLog();
		}
		return metadata;
	}

	/**
	 * A first pass reads the bounds. When the image exceeds either limit, the sample size becomes
	 * the larger of the computed size and the downSampleFactor bound. Each OutOfMemoryError raises
	 * the sample size by one, for at most four attempts; a start at 2, for example, tries 2, 3, 4
	 * and 5. Returns null after four failures or on an IOException.
	 */
	protected synchronized Bitmap decodeSampledBitmap(File imageFile, int maxWidth, int maxHeight) {
		try {
			final InputStream stream = openInputStream(imageFile);
			// read the image bounds only
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(stream, null, options);
			} finally {
				stream.close();
			}
			int actualWidth = options.outWidth;
			int actualHeight = options.outHeight;
			if (actualWidth > maxWidth || actualHeight > maxHeight) {
				// sample image
				final int minimumSize = this.downSampleFactor > 0 ? actualWidth * actualHeight / (this.downSampleFactor * this.downSampleFactor) : 1;
				// Zero limits mean no target size, so only the downSampleFactor bound applies.
				// With the factor at 0 that bound is 1, which is full size.
				if (maxWidth == 0 && maxHeight == 0) {
					options.inSampleSize = minimumSize;
				} else {
					final int correctSize = AppUtils.computeSampleSize(actualWidth, actualHeight, maxWidth, maxHeight, false);
					options.inSampleSize = Math.max(correctSize, minimumSize);
				}
			}
			// The second pass decodes the pixels.
			options.inJustDecodeBounds = false;
			int retryCount = 1;
			options.inSampleSize = Math.max(options.inSampleSize, 1);
			while (retryCount <= 4) {
				final InputStream srcStream = openInputStream(imageFile);
				try {
					// load bitmap
					return BitmapFactory.decodeStream(srcStream, null, options);
				} catch (OutOfMemoryError e) {
					LOG.logError(e);
				} finally {
					srcStream.close();
				}
				retryCount++;
				options.inSampleSize++;
			}
			LOG.logDebug("Error decoding bitmap");
		} catch (IOException e) {
			LOG.logWarning("Can't load bitmap", e);
		}
		return null;
	}

	/**
	 * Follows the app-wide storageMounted flag.
	 */
	@Override
	public boolean isEnabled() {
		return Zenveria.storageMounted;
	}

}
